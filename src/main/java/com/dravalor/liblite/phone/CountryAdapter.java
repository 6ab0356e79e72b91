/*
 * Spinner adapter of Country rows, each a region code with its dial code. A row's label is the
 * region's display name in the default locale followed by the dial code. For example, region "ZA"
 * with dial code 27 shows as "South Africa (+27)" in an English locale.
 */
package com.dravalor.liblite.phone;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Locale;

/**
 * Spinner adapter of countries. Each row shows the country's name and dial code; CountrySelectorTask
 * fills it and reads the region of the selected row.
 */
public class CountryAdapter extends ArrayAdapter<CountryAdapter.Country> {

    public CountryAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** Position of the region's row, or -1 when it is not listed. */
    public int indexOf(String region) {
        for (int i = 0; i < getCount(); i++) {
            // Matching is exact and case-sensitive, so callers upper-case a region first, as
            // CountrySelectorTask does with the SIM country.
            if (getItem(i).region.equals(region)) return i;
        }
        return -1;
    }

    public static class Country {
        public final String region;
        public final int dialCode;

        public Country(String region, int dialCode) {
            this.region = region;
            this.dialCode = dialCode;
        }

        @Override
        public String toString() {
            // The name comes from the default locale, so both the labels and the sort order built
            // on them change with the device language.
            return new Locale("", region).getDisplayCountry() + " (+" + dialCode + ")";
        }
    }
}
