/*
 * Builds the fixed key lists for the parking-position picker. These are floor labels, plus section
 * keys that each pair a title with a text-color selector resource. getSectionListType2 joins the
 * special-character, number and alphabet groups in that order, and adds the Hangul group only for
 * the Korea region. Every call returns new ArrayList instances, so a caller can clear or append to
 * them without affecting later calls.
 */
package com.zennovex.parking;

import com.zennovex.parking.model.SectionItem;

import java.util.ArrayList;
import java.util.Locale;

public class YTAppConfig {
    /**
     * On a KR device the result is 5 + 10 + 30 + 15 = 60 items, and 45 elsewhere. In the
     * five-column grid of PositionFragment each group fills whole rows (1, 2, 6 and 3), so every
     * group starts on a new row.
     */
    public static ArrayList<SectionItem> getSectionListType2() {
        ArrayList<SectionItem> result = new ArrayList<SectionItem>();

        // 특수문자
        result.addAll(getSpecialCharacterList());

        // 숫자
        result.addAll(getNumberList());

        // 알파벳
        result.addAll(getAlphabetList());

        // 한글
        if (Locale.getDefault().getCountry().equals("KR")) {
            // Only the region code is checked here, not the language as in MainActivity, so a
            // Korean-language device set to another region gets no Hangul keys.
            result.addAll(getKoreaList());
        }

        return result;
    }

    /**
     * Floors run from the top down: 9 to 1, then B1 to B9, 18 labels in all, which make nine rows
     * in a two-column grid. They are plain strings rather than SectionItem, so floor keys carry no
     * color resource.
     */
    public static ArrayList<String> getFloorList() {
        ArrayList<String> result = new ArrayList<String>();

        result.add("9");
        result.add("8");
        result.add("7");
        result.add("6");
        result.add("5");
        result.add("4");
        result.add("3");
        result.add("2");
        result.add("1");
        result.add("B1");
        result.add("B2");
        result.add("B3");
        result.add("B4");
        result.add("B5");
        result.add("B6");
        result.add("B7");
        result.add("B8");
        result.add("B9");

        return result;
    }

    /**
     * Five separator keys share the color2 selector and fill exactly one grid row. Tapping one
     * appends its character to the section text, so "A", "-", "3" gives "A-3".
     */
    public static ArrayList<SectionItem> getSpecialCharacterList() {
        ArrayList<SectionItem> result = new ArrayList<SectionItem>();

        result.add(new SectionItem("/", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("-", R.drawable.selector_button_text_section_color2));

        result.add(new SectionItem("+", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem(",", R.drawable.selector_button_text_section_color2));

        result.add(new SectionItem(":", R.drawable.selector_button_text_section_color2));

        return result;
    }

    /**
     * Digits in keypad order, 1 to 9 then 0, use the color1 selector, unlike the color2 groups on
     * either side. Ten items make two grid rows.
     */
    public static ArrayList<SectionItem> getNumberList() {
        ArrayList<SectionItem> result = new ArrayList<SectionItem>();

        result.add(new SectionItem("1", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("2", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("3", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("4", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("5", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("6", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("7", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("8", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("9", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("0", R.drawable.selector_button_text_section_color1));

        return result;
    }

    /**
     * 26 letters plus four empty-title items give 30, six full rows of five. Without the blanks
     * the last row would hold one letter and the next group would start beside it.
     */
    public static ArrayList<SectionItem> getAlphabetList() {
        ArrayList<SectionItem> result = new ArrayList<SectionItem>();

        result.add(new SectionItem("A", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("B", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("C", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("D", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("E", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("F", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("G", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("H", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("I", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("J", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("K", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("L", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("M", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("N", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("O", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("P", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("Q", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("R", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("S", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("T", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("U", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("V", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("W", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("X", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("Y", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("Z", R.drawable.selector_button_text_section_color2));

        // An empty-title key appends an empty string when tapped, so an existing section text is
        // left unchanged.
        result.add(new SectionItem("", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("", R.drawable.selector_button_text_section_color2));
        result.add(new SectionItem("", R.drawable.selector_button_text_section_color2));

        return result;
    }

    /**
     * Fourteen Hangul syllables plus one empty-title item make 15 keys, three rows of five, all
     * using the color1 selector.
     */
    public static ArrayList<SectionItem> getKoreaList() {
        ArrayList<SectionItem> result = new ArrayList<SectionItem>();

        result.add(new SectionItem("가", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("나", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("다", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("라", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("마", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("바", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("사", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("아", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("자", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("차", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("카", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("타", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("파", R.drawable.selector_button_text_section_color1));
        result.add(new SectionItem("하", R.drawable.selector_button_text_section_color1));

        // Pads the fourteen syllables to fifteen so the last row is full.
        result.add(new SectionItem("", R.drawable.selector_button_text_section_color1));

        return result;
    }

}
