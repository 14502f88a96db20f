/*
 * Runs a dialog that walks the user through choosing a country, then a province, then a city, and
 * hands the result to the hosting activity. Country names come from the country.xml asset.
 * Provinces come from a per-country asset named by the country code, and cities from the chosen
 * province's parsed data. A single step counter, advanced by the confirm button, decides both what
 * confirm does next and which fields the shared wheel listener writes, so selections and confirm
 * clicks must follow that order. When no province asset exists, or the country has no city list,
 * the user types the name into a text field instead.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.core.AbstractWheelDecor;
import com.aigestudio.wheelpicker.core.AbstractWheelPicker;
import com.aigestudio.wheelpicker.view.WheelCurvedPicker;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.presenter.CountryXmlHandler;
import com.velnorio.cloudwarm.presenter.ProvinceXmlHandler;
import com.velnorio.cloudwarm.activity.BoilerActivity;
import com.velnorio.cloudwarm.activity.GatewayInfoActivity;
import com.velnorio.cloudwarm.activity.RegisterActivity;
import com.velnorio.cloudwarm.activity.Thermostat186Activity;
import com.velnorio.cloudwarm.activity.ThermostatActivity;
import com.velnorio.cloudwarm.activity.UserInfoActivity;
import com.velnorio.cloudwarm.view.BoilerView;
import com.velnorio.cloudwarm.view.TimeZoneSettingHost;
import com.velnorio.cloudwarm.view.RegisterView;
import com.velnorio.cloudwarm.view.ThermostatView;
import com.velnorio.cloudwarm.view.PasswordChangeCallback;
import com.velnorio.model.Country;
import com.velnorio.model.Province;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ChooseLocationFragment extends DialogFragment {
    /**
     * Stage of the dialog: 0 is country, 1 is province and 2 is city. It is incremented after
     * every confirm click, and any value above 2 only closes the dialog.
     */
    private int step = 0;
    private WheelCurvedPicker countryPicker, provincePicker, cityPicker, districtPicker;
    private ImageView cancelView, confirmView;
    private TextView titleView;
    private EditText inputView;
    private List<Country> countries;
    /**
     * Holds the provinces of the country confirmed at step 0, and is indexed by provinceIndex and
     * then by cityIndex to reach a City and its districts.
     */
    private List<Province> provinces;
    private int countryIndex, provinceIndex, cityIndex, districtIndex;
    /**
     * Values handed to the host, filled either from wheel selections or from the typed text,
     * depending on the stage and the country.
     */
    private String countryName, countryCode, provinceName, cityName, districtName, zipcode, cityOwmId;

    /**
     * Parses location/<countryCode>.xml with ProvinceXmlHandler, keeps the list in provinces and
     * fills the province wheel with their names, with the first one selected. Any failure,
     * including a missing asset, is only printed, and the province wheel is not made visible here.
     */
    private void loadProvinces() {
        try {
            InputStream is = getActivity().getAssets().open("location/" + countryCode + ".xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser sp = factory.newSAXParser();
            ProvinceXmlHandler provinceXmlHandler = new ProvinceXmlHandler();
            sp.parse(is, provinceXmlHandler);
            is.close();
            provinces = provinceXmlHandler.getProvinces();
            List<String> newList = new ArrayList<>();
            for (int i = 0; i < provinces.size(); i++) {
                newList.add(provinces.get(i).getName());
            }
            provincePicker.setVisibility(View.VISIBLE);
            fillPicker(provincePicker, newList, 0);
            provinceName = newList.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the names into a wheel and selects selectedItemIndex. It shows items in green and the
     * current item in orange, and adds a decor that paints its canvas light orange.
     */
    private void fillPicker(WheelCurvedPicker picker, List<String> newList, final int selectedItemIndex) {
        picker.setData(newList);
        picker.setItemIndex(selectedItemIndex);
        picker.setTextColor(ContextCompat.getColor(getActivity(), R.color.cloudwarm_green));
        picker.setCurrentTextColor(ContextCompat.getColor(getActivity(), R.color.cloudwarm_orange));
        picker.setWheelDecor(true, new AbstractWheelDecor() {
            @Override
            public void drawDecor(Canvas canvas, Rect rectCurrentItem, Rect rectCurrentItemText, Paint paint) {
                canvas.drawColor(ContextCompat.getColor(getActivity(), R.color.cloudwarm_orange_lite));
            }
        });
    }

    /**
     * Reads the cities of the province at provinceIndex, which stays 0 unless the province wheel
     * has reported a selection; the first city is preselected, and its values stay in use if
     * the city wheel never reports a selection.
     */
    private void loadCities() {
        List<String> newList = new ArrayList<>();
        for (int j = 0; j < provinces.get(provinceIndex).getCityList().size(); j++) {
            newList.add(provinces.get(provinceIndex).getCityList().get(j).getName());
        }
        cityPicker.setVisibility(View.VISIBLE);
        fillPicker(cityPicker, newList, 0);
        cityName = newList.get(0);
        zipcode = provinces.get(provinceIndex).getCityList().get(0).getDistrictList().get(0).getZipcode();
        cityOwmId = provinces.get(provinceIndex).getCityList().get(0).getOwmId();
    }

    /**
     * Checks for the per-country asset by trying to open and close it; any exception, such as an
     * absent file, counts as no file.
     */
    private boolean hasRegionFile() {
        try {
            getActivity().getAssets().open("location/" + countryCode + ".xml").close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean hasCityList() {
        // Only the codes CN and RO get a city wheel; for every other country the city is typed.
        // countryCode must be non-null here.
        return countryCode.equals("CN") || countryCode.equals("RO");
    }

    /**
     * Inflates the layout, loads the country list, wires the cancel and confirm buttons, and puts
     * one wheel listener on all four wheels.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_choose_address, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
        countryPicker = (WheelCurvedPicker) v.findViewById(R.id.wvCountry);
        provincePicker = (WheelCurvedPicker) v.findViewById(R.id.wvProvince);
        cityPicker = (WheelCurvedPicker) v.findViewById(R.id.wvCity);
        districtPicker = (WheelCurvedPicker) v.findViewById(R.id.wvDistrict);
        cancelView = (ImageView) v.findViewById(R.id.ivCancel);
        confirmView = (ImageView) v.findViewById(R.id.ivConfirm);
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        inputView = (EditText) v.findViewById(R.id.etEnter);
        try {
            InputStream is = getActivity().getAssets().open("location/" + "country.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser sp = factory.newSAXParser();
            CountryXmlHandler countryXmlHandler = new CountryXmlHandler();
            sp.parse(is, countryXmlHandler);
            is.close();
            countries = countryXmlHandler.getCountries();
            List<String> newList = new ArrayList<>();
            // Starts from the device locale's country code, for example "US" for an en_US locale.
            // The preselected country's name and code below stay in use if the country wheel
            // never reports a selection.
            countryCode = Locale.getDefault().getCountry();
            // Uses Chinese names when the app language string is "zh" and plain names otherwise.
            // Either way the list order matches countries, so a wheel position indexes straight
            // into it.
            if (getString(R.string.app_language).equals("zh")) {
                for (int i = 0; i < countries.size(); i++) {
                    newList.add(countries.get(i).getNameCN());
                }
            } else {
                for (int i = 0; i < countries.size(); i++) {
                    newList.add(countries.get(i).getName());
                }
            }
            // pick default country; the first one when the locale's country is not listed
            int defaultIndex = 0;
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getCode().equals(countryCode)) {
                    defaultIndex = i;
                    break;
                }
            }
            fillPicker(countryPicker, newList, defaultIndex);
            countryName = newList.get(defaultIndex);
            countryCode = countries.get(defaultIndex).getCode();
        } catch (Exception e) {
            // Asset or parse failures are only printed, and the dialog is still returned.
            e.printStackTrace();
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click finishes the current stage and prepares the next, and step is
                // incremented after the switch whatever case ran.
                switch (step) {
                    case 0:
                        countryPicker.clearCache();
                        countryPicker.setVisibility(View.GONE);
                        // A province wheel is shown if a per-country asset exists; otherwise the
                        // text field is shown so the province can be typed.
                        if (hasRegionFile()) {
                            // load provinces
                            titleView.setText(getString(R.string.dialog_please_choose_province));
                            loadProvinces();
                        } else {
                            titleView.setText(getString(R.string.dialog_please_enter_province));
                            inputView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        provincePicker.clearCache();
                        provincePicker.setVisibility(View.GONE);
                        // For CN or RO the city wheel is filled from provinces. Otherwise the
                        // typed province is saved and the field is cleared so the city can be
                        // typed into it.
                        if (hasCityList()) {
                            // load cities
                            titleView.setText(getString(R.string.dialog_please_choose_city));
                            loadCities();
                        } else {
                            titleView.setText(getString(R.string.dialog_please_enter_city));
                            provinceName = inputView.getText().toString().trim();
                            inputView.setText("");
                        }
                        break;
                    case 2:
                        // Typed cities have no owm id or zipcode, so both are set to empty
                        // strings.
                        if (!hasCityList()) {
                            cityName = inputView.getText().toString().trim();
                            inputView.setText("");
                            cityOwmId = "";
                            zipcode = "";
                        }
                        cityPicker.clearCache();
                        dialog.cancel();
                        // The host is matched by exact class, except that subclasses of
                        // BoilerActivity also match. Each host is cast to the interface whose
                        // onLocationChosen it implements.
                        if (getActivity().getClass() == ThermostatActivity.class || getActivity().getClass() ==
                                Thermostat186Activity.class) {
                            ((ThermostatView) getActivity()).onLocationChosen(countryName, countryCode, provinceName,
                                    cityName, cityOwmId, zipcode);
                        } else if (getActivity() instanceof BoilerActivity) {
                            ((BoilerView) getActivity()).onLocationChosen(countryName, countryCode, provinceName,
                                    cityName, cityOwmId, zipcode);
                        } else if (getActivity().getClass() == GatewayInfoActivity.class) {
                            ((TimeZoneSettingHost) getActivity()).onLocationChosen(countryName, countryCode, provinceName,
                                    cityName, cityOwmId, zipcode);
                        } else if (getActivity().getClass() == RegisterActivity.class) {
                            ((RegisterView) getActivity()).onLocationChosen(countryName, countryCode, provinceName,
                                    cityName, cityOwmId, zipcode);
                        } else if (getActivity().getClass() == UserInfoActivity.class) {
                            ((PasswordChangeCallback) getActivity()).onLocationChosen(countryName, countryCode, provinceName,
                                    cityName, cityOwmId, zipcode);
                        }
                        break;
                    // Clicks after the result has been sent only close the dialog.
                    default:
                        dialog.cancel();
                        break;
                }
                step++;
            }
        });
        // Receives selections from every wheel and uses the current step to decide which fields
        // the selection belongs to.
        class WheelSelectionListener implements AbstractWheelPicker.OnWheelChangeListener {
            @Override
            public void onWheelScrolling(float offset, float mTextMaxWidthPosition) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int position, String data) {
                switch (step) {
                    case 0:
                        countryIndex = position;
                        countryName = data;
                        // Also replaces countryCode, which drives the asset lookup and the CN/RO
                        // check at later steps.
                        countryCode = countries.get(position).getCode();
                        break;
                    case 1:
                        provinceIndex = position;
                        provinceName = data;
                        break;
                    case 2:
                        cityIndex = position;
                        cityName = data;
                        // The zipcode defaults to the city's first district, so that district list
                        // must not be empty. For example, picking the third city sets cityIndex to
                        // 2 and reads district 0 of city 2 in the province at provinceIndex.
                        zipcode = provinces.get(provinceIndex).getCityList().get(cityIndex).getDistrictList().get(0).getZipcode();
                        cityOwmId = provinces.get(provinceIndex).getCityList().get(cityIndex).getOwmId();
                        break;
                    // A district selection narrows the zipcode to that district of the same city.
                    case 3:
                        districtIndex = position;
                        districtName = data;
                        zipcode = provinces.get(provinceIndex).getCityList().get(cityIndex).getDistrictList().get(districtIndex).getZipcode();
                        break;
                }
            }
        }
        // One instance serves all four wheels, since step alone tells their events apart.
        WheelSelectionListener listener = new WheelSelectionListener();
        countryPicker.setOnWheelChangeListener(listener);
        provincePicker.setOnWheelChangeListener(listener);
        cityPicker.setOnWheelChangeListener(listener);
        districtPicker.setOnWheelChangeListener(listener);
        return dialog;
    }

}
