package com.zennovex.parking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PausedExecutorService executor;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Launches MainActivity as the launcher does and lets PositionFragment's data load. */
    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startsAndLoadsFloorsAndSectionKeys() {
        MainActivity activity = open();

        RecyclerView floors = activity.findViewById(R.id.recyclerViewSectionFloor);
        RecyclerView sections = activity.findViewById(R.id.recyclerViewSection);
        assertEquals(18, floors.getAdapter().getItemCount());
        assertEquals(45, sections.getAdapter().getItemCount());
    }
}
