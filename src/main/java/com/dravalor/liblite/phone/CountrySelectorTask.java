/*
 * Ties a country spinner, its CountryAdapter and a number field together, and turns the typed
 * number into international digits. execute() fills the adapter with every region the phone-number
 * library supports, sorted by label. It then selects the suggested number's region, else the SIM
 * country, else ZA, and pre-fills the field. The current region is shared state: onItemSelected,
 * selectRegion and onInternationalInput change it, and getValidMsisdn parses the text against it.
 * execute must run first, because indexOf on an empty adapter finds nothing and selectRegion then
 * cannot move the spinner.
 */
package com.dravalor.liblite.phone;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the country spinner and the number input of a phone dialog together. execute() lists the
 * countries and selects the one of the suggested number, else the SIM's, else South Africa.
 */
public class CountrySelectorTask implements AdapterView.OnItemSelectedListener {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
    private final Context context;
    private final CountryAdapter adapter;
    private final Spinner spinner;
    private final EditText msisdnInput;
    private final String suggestedMsisdn;
    /**
     * Used until a row is selected; execute also falls back to it when neither the SIM country nor
     * the suggested number gives a listed region.
     */
    private String region = "ZA";

    public CountrySelectorTask(Context context, CountryAdapter adapter, Spinner spinner, EditText msisdnInput, String suggestedMsisdn) {
        this.context = context;
        this.adapter = adapter;
        this.spinner = spinner;
        this.msisdnInput = msisdnInput;
        this.suggestedMsisdn = suggestedMsisdn;
    }

    public void execute() {
        List<CountryAdapter.Country> countries = new ArrayList<>();
        for (String r : util.getSupportedRegions()) {
            countries.add(new CountryAdapter.Country(r, util.getCountryCodeForRegion(r)));
        }
        // Sorting by the label orders rows by the name the user sees, in the default locale,
        // rather than by region code.
        Collections.sort(countries, new Comparator<CountryAdapter.Country>() {
            @Override
            public int compare(CountryAdapter.Country a, CountryAdapter.Country b) {
                return a.toString().compareTo(b.toString());
            }
        });
        adapter.clear();
        adapter.addAll(countries);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Upper-cased because adapter regions are upper case while the SIM's ISO code may not be;
        // a missing service or SIM code gives "", which matches no listed region, so ZA is kept.
        String sim = tm == null || tm.getSimCountryIso() == null ? "" : tm.getSimCountryIso().toUpperCase(Locale.ROOT);
        String selected = adapter.indexOf(sim) >= 0 ? sim : "ZA";
        Phonenumber.PhoneNumber suggested = null;
        if (suggestedMsisdn != null) {
            try {
                // With a null default region, only text starting with "+" can parse; a national
                // number throws, and the SIM or ZA choice stays in place.
                suggested = util.parse(suggestedMsisdn, null);
                String r = util.getRegionCodeForNumber(suggested);
                // A number whose region is unknown or unlisted keeps the earlier choice, but it is
                // still written into the field below.
                if (r != null && adapter.indexOf(r) >= 0) selected = r;
            } catch (NumberParseException e) {
                // No number to suggest.
            }
        }
        selectRegion(selected);
        // Written after selectRegion, in the national format of the number's own region; a text
        // watcher on the field will see and reformat this text.
        if (suggested != null) msisdnInput.setText(util.format(suggested, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
    }

    /** Selects the country whose dial code starts the "+" number typed, if it is another one. */
    void onInternationalInput(String digits) {
        // Tries dial-code prefixes of one, two and then three digits, and stops at the first one
        // that maps to a geographic region. For digits "4420", prefix 4 maps to "ZZ", then 44 maps
        // to a region, which is selected unless the current region already has code 44. Empty
        // digits do nothing.
        for (int i = 1; i <= Math.min(3, digits.length()); i++) {
            int code = Integer.parseInt(digits.substring(0, i));
            String r = util.getRegionCodeForCountryCode(code);
            if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(r) && !"ZZ".equals(r)) {
                // Comparing codes, not regions, keeps the user's choice among regions that share a
                // code, such as those under +1, instead of forcing that code's main region.
                if (util.getCountryCodeForRegion(region) != code) selectRegion(r);
                return;
            }
        }
    }

    void selectRegion(String r) {
        region = r;
        int index = adapter.indexOf(r);
        // An unlisted region still becomes the current one, while the spinner keeps its position.
        if (index >= 0) spinner.setSelection(index);
    }

    String getRegion() {
        return region;
    }

    /** The number typed, as international digits without "+", or null when it is not valid. */
    public String getValidMsisdn() {
        try {
            // National input is read against the current region; text starting with "+" carries
            // its own country code, whatever the region.
            Phonenumber.PhoneNumber number = util.parse(msisdnInput.getText().toString(), region);
            if (util.isValidNumber(number)) {
                // E164 is "+" followed by the digits, so dropping the first character turns
                // "+27821234567" into "27821234567".
                return util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
            }
        } catch (NumberParseException e) {
            // Not a number.
        }
        return null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the region in step when the user picks a row; a setSelection call from
        // selectRegion can also lead here, with the region it has already set.
        region = adapter.getItem(position).region;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
