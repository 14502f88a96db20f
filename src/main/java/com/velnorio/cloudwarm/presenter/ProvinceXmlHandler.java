/*
 * Builds the province tree in one pass over start tags only. The province and city fields hold the
 * element opened last, so a city joins the latest province and a district joins the latest city;
 * the nesting therefore depends on document order, and end tags are ignored.
 */
package com.velnorio.cloudwarm.presenter;

import com.velnorio.model.City;
import com.velnorio.model.District;
import com.velnorio.model.Province;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads location/<countryCode>.xml: province elements holding city elements (name, owmId),
 * which hold district elements (zipcode). Each element is added to the one enclosing it.
 */
public class ProvinceXmlHandler extends DefaultHandler {

    private List<Province> provinces = new ArrayList<>();
    private Province province;
    private City city;

    public List<Province> getProvinces() {
        return provinces;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            province = new Province();
            province.setName(attributes.getValue("name"));
            // The empty list is created here so that cities can be added to it straight away.
            province.setCityList(new ArrayList<City>());
            provinces.add(province);
        } else if (qName.equals("city")) {
            // A city element must come after a province element, and a district after a city;
            // before that, the field it joins is null.
            city = new City(attributes.getValue("name"), attributes.getValue("owmId"), new ArrayList<District>());
            province.getCityList().add(city);
        } else if (qName.equals("district")) {
            District district = new District();
            district.setZipcode(attributes.getValue("zipcode"));
            city.getDistrictList().add(district);
        }
    }
}
