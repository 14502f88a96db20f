package com.velnorio.cloudwarm.presenter;

import com.velnorio.model.Country;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads location/country.xml: one country element per country, with the attributes code, name
 * and nameCN. A country without nameCN uses name for both.
 */
public class CountryXmlHandler extends DefaultHandler {

    private List<Country> countries = new ArrayList<>();

    public List<Country> getCountries() {
        return countries;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals("country")) {
            Country country = new Country();
            country.setCode(attributes.getValue("code"));
            country.setName(attributes.getValue("name"));
            String nameCN = attributes.getValue("nameCN");
            country.setNameCN(nameCN != null ? nameCN : country.getName());
            countries.add(country);
        }
    }
}
