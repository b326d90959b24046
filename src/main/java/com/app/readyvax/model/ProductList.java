/*
 * Turns a JSONArray into a BrandInfo list and a parallel list of their names.
 */
package com.app.readyvax.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductList implements Serializable {
    ArrayList<BrandInfo> products;
    ArrayList<String> productNames;

    /**
     * Both lists stay null until reset is called.
     */
    public ProductList() {

    }

    public ProductList(JSONArray jsonArray) {
        this();
        reset();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BrandInfo brand = new BrandInfo(jsonObject);
                products.add(brand);
                // Each name is added right after its product, so index i of productNames belongs
                // to products.get(i).
                productNames.add(brand.getName());

            } catch (JSONException e) {
                // A failing element is skipped and the loop continues with the next one.
                e.printStackTrace();
            }
        }
    }

    public ArrayList<BrandInfo> getProducts() {
        return products;
    }

    public void reset() {
        products = new ArrayList<>();
        productNames = new ArrayList<>();
    }

}
