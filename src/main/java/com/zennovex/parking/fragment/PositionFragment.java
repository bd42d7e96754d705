/*
 * Lets the user build a parking spot from a floor grid and a section keypad and shows it on a
 * board. It saves the spot, with an optional lot name, to shared preferences and a notification.
 * Taps change two fields, selectedFloor and selectedSection, and each change goes through
 * updateParkingBoard, which rebuilds the board text from them. InitDataTask restores saved values
 * and fills the shared item lists after the view is built. Leaving the view saves automatically if
 * anything was entered, and reset clears both screen and storage.
 */
package com.zennovex.parking.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zennovex.parking.R;
import com.zennovex.parking.YTAppConfig;
import com.zennovex.parking.adapter.FloorRecyclerViewAdapter;
import com.zennovex.parking.adapter.SectionRecyclerViewAdapter;
import com.zennovex.parking.adapter.listener.SectionDataChangedListener;
import com.zennovex.parking.model.SectionItem;
import com.zennovex.util.AndroUtils;
import com.zennovex.util.SharedPreferenceUtil;

import java.util.ArrayList;

public class PositionFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics = null;

    private EditText editTextParkingLotName = null;
    private TextView textViewBoard = null;
    private ImageButton buttonBackSpace = null;
    private ImageButton buttonReset = null;
    private Button buttonSave = null;
    private FloorRecyclerViewAdapter floorRecyclerViewAdapter = null;
    private SectionRecyclerViewAdapter sectionRecyclerViewAdapter = null;
    private RecyclerView recyclerViewFloor = null;
    private RecyclerView recyclerViewSection = null;

    /**
     * Created once with the fragment and handed to the adapters by reference; InitDataTask refills
     * them in place.
     */
    private ArrayList<String> floorItemList = new ArrayList<String>();
    private ArrayList<SectionItem> sectionItemList = new ArrayList<SectionItem>();

    /**
     * Null means nothing is chosen; the board text and the backspace and reset buttons follow
     * these two values.
     */
    private String selectedFloor = null;
    private String selectedSection = null;

    public PositionFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_position, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        editTextParkingLotName = view.findViewById(R.id.editTextParkingLotName);
        textViewBoard = view.findViewById(R.id.textViewBoard);
        buttonBackSpace = view.findViewById(R.id.imageButtonBackspace);
        buttonReset = view.findViewById(R.id.buttonReset);
        buttonSave = view.findViewById(R.id.buttonSave);
        recyclerViewFloor = view.findViewById(R.id.recyclerViewSectionFloor);
        recyclerViewSection = view.findViewById(R.id.recyclerViewSection);

        buttonBackSpace.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press drops the whole section but keeps the floor.
                selectedSection = null;

                updateParkingBoard();

                return true;
            }
        });

        buttonBackSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes one character of the section per press and clears the floor once the
                // section is gone. For example, "A12" becomes "A1", then "A", then null, and the
                // next press clears the floor.
                if (selectedSection != null) {
                    if (selectedSection.length() > 1)
                        selectedSection = selectedSection.substring(0, selectedSection.length() - 1);
                    else selectedSection = null;
                } else {
                    selectedFloor = null;
                    // The floor adapter gets the null value and is redrawn, so the grid matches
                    // the cleared floor.
                    floorRecyclerViewAdapter.setSelectedData(selectedFloor);
                    floorRecyclerViewAdapter.notifyDataSetChanged();
                }

                updateParkingBoard();
            }
        });

        floorRecyclerViewAdapter = new FloorRecyclerViewAdapter(floorItemList, new SectionDataChangedListener() {
            @Override
            public void onClickItem(View v, int position, String data) {
                selectedFloor = data;

                updateParkingBoard();
            }
        });
        // Two columns turn the 18 floor labels into nine rows.
        recyclerViewFloor.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerViewFloor.setAdapter(floorRecyclerViewAdapter);

        sectionRecyclerViewAdapter = new SectionRecyclerViewAdapter(sectionItemList, new SectionDataChangedListener() {
            @Override
            public void onClickItem(View v, int position, String data) {
                // Keys append, so tapping "B", "2", "7" builds "B27".
                if (selectedSection == null) selectedSection = data;
                else selectedSection = selectedSection + data;

                updateParkingBoard();
            }
        });
        // Five columns match the section groups, each sized as a multiple of five.
        recyclerViewSection.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerViewSection.setAdapter(sectionRecyclerViewAdapter);


        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();

                // onClickSave empties the name and the board first. The autoSave that runs from
                // onDestroyView as the activity closes then finds both empty and returns without
                // saving or notifying again.
                getActivity().finish();
            }
        });

        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickReset();
            }
        });

        // Started after both adapters and all views exist, because onPostExecute uses every one of
        // them.
        new InitDataTask().execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Keeps entered input when the view goes away, such as when the user leaves without
        // pressing save.
        autoSave();
    }

    private void updateParkingBoard() {
        // With floor "B2" and section "A3", the two are formatted by yt_parkingPositionFormat, and
        // a missing section is formatted as an empty string. A section alone shows "A3" as is.
        // With neither, the board is emptied and backspace and reset are hidden.
        String positionName = null;
        if (selectedFloor != null || selectedSection != null) {
            if (selectedFloor != null) {
                String sectionName = selectedSection != null ? selectedSection : "";
                positionName = String.format(getString(R.string.yt_parkingPositionFormat), selectedFloor, sectionName);
            } else {
                positionName = selectedSection;
            }
        }

        if (positionName == null) {
            buttonBackSpace.setVisibility(View.GONE);
            buttonReset.setVisibility(View.GONE);
        } else {
            buttonBackSpace.setVisibility(View.VISIBLE);
            buttonReset.setVisibility(View.VISIBLE);
        }

        textViewBoard.setText(positionName);
    }

    private void onClickSave() {
        String parkingName = editTextParkingLotName.getText().toString();
        String positionName = textViewBoard.getText().toString();

        // The raw floor and section values are stored, not the board text, so InitDataTask can
        // restore the selections.
        SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.ParkingLotName, parkingName);
        SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.SelectedFloorValue, selectedFloor);
        SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.SelectedSectionValue, selectedSection);

        // An empty lot name makes the yt_myCarLocation string the title passed to the
        // notification.
        if (parkingName.equals("")) {
            AndroUtils.sendNotification(getContext(), getString(R.string.yt_myCarLocation),
                    "", positionName);
        } else {
            AndroUtils.sendNotification(getContext(), parkingName, "",
                    positionName);
        }

        Bundle bundle = new Bundle();
        bundle.putString("ParkingPosition", positionName);
        mFirebaseAnalytics.logEvent("SaveParking", bundle);

        // Clears only the on-screen text; selectedFloor and selectedSection keep their values.
        editTextParkingLotName.setText(null);
        textViewBoard.setText(null);
    }

    private void autoSave() {
        String parkingName = editTextParkingLotName.getText().toString();
        String positionName = textViewBoard.getText().toString();

        // Returns when both the name and the board are empty, as they are right after onClickSave.
        if (parkingName.length() + positionName.length() <= 0) return;

        onClickSave();
    }

    private void onClickReset() {
        editTextParkingLotName.setText("");

        selectedFloor = null;
        selectedSection = null;

        updateParkingBoard();

        floorRecyclerViewAdapter.setSelectedData(selectedFloor);
        floorRecyclerViewAdapter.notifyDataSetChanged();

        // Storage is cleared too, so the next InitDataTask has nothing to restore.
        SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.ParkingLotName, null);
        SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.SelectedFloorValue, null);
        SharedPreferenceUtil.put(getContext(), SharedPreferenceUtil.Key.SelectedSectionValue, null);

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Also removes notification id 0.
        notificationManager.cancel(0);
    }

    /**
     * Reads the saved values off the main thread. onPostExecute fills the lists that the adapters
     * already hold and notifies them.
     */
    class InitDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Carries the stored lot name from the background step to onPostExecute, which puts it in
         * the text field.
         */
        private String parkingLotName = null;

        @Override
        protected Void doInBackground(Void... params) {
            parkingLotName = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.ParkingLotName, null);
            // The floor and section are written straight to the fragment's fields, which
            // onPostExecute then uses.
            selectedFloor = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.SelectedFloorValue, null);
            selectedSection = SharedPreferenceUtil.get(getContext(), SharedPreferenceUtil.Key.SelectedSectionValue, null);

            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);

            // Refilled here on the main thread, where the grids read them. Clearing first keeps
            // recreated views from appending a second copy of the items. The lists are fragment
            // fields and outlive the view.
            floorItemList.clear();
            sectionItemList.clear();

            floorItemList.addAll(YTAppConfig.getFloorList());
            sectionItemList.addAll(YTAppConfig.getSectionListType2());

            // The restored floor goes to the floor adapter before both grids are redrawn with the
            // refilled lists.
            floorRecyclerViewAdapter.setSelectedData(selectedFloor);
            floorRecyclerViewAdapter.notifyDataSetChanged();
            sectionRecyclerViewAdapter.notifyDataSetChanged();

            editTextParkingLotName.setText(parkingLotName);

            // Shows the restored position and sets the backspace and reset visibility to match.
            updateParkingBoard();
        }
    }

}
