/*
 * Lets the user pick a weather map product or change map settings, and stores each choice in the
 * shared MapModel singleton. A fixed list of four sections sits on one side. The other side stacks
 * a products list, created in code, over an inflated settings panel, and visibility decides which
 * one shows. Tapping a section swaps the content and records it in selectedProductType and
 * selectedSectionType. Tapping a product sends its row index through saveSelectedProduct to the
 * MapModel setter for that section, and for weather also for the radar or forecast segment.
 */
package com.telsavio.gridview.app.module.baronweather;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradanor.velocityweather.Map.AnimationLayer;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.app.module.baronweather.utilities.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class ProductPicker extends Activity {
    /**
     * Row position of the chosen section in productTypes, which matches a SectionType code; 0
     * lines up with the WEATHER default of the next field.
     */
    private int selectedProductType = 0;
    private SectionType selectedSectionType = SectionType.WEATHER;
    private MapModel mapModel = null;
    private ListView products = null, productTypes = null;
    private SegmentedGroup segmentedGroup = null;
    private ScrollView settings = null;
    private RadioButton radar = null, forecast = null, measurementImperial = null,
            measurementMetric = null, mapBasic = null, mapSatellite = null, mapBaronLight = null,
            mapBaronDark = null;
    private RadioGroup measurementSystem = null, mapSettings = null;
    private SeekBar opacityBar = null;
    private TextView opacityValue = null, version = null, build = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baron_activity_product_picker);

        // get our MapModel instance
        mapModel = MapModel.getInstance();

        // get our product types and products views
        RelativeLayout relativeLayout = findViewById(R.id.productPicker_RelativeLayout);
        productTypes = findViewById(R.id.productPicker_ListView_productTypes);
        // The products list is built here rather than taken from the layout, and it is placed over
        // the settings panel below.
        products = new ListView(this);
        // Single choice mode keeps getCheckedItemPosition pointing at the tapped row, which the
        // products click listener depends on.
        products.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        segmentedGroup = findViewById(R.id.productPicker_segmented_group);
        radar = findViewById(R.id.productPicker_segmented_Button_Radar);
        forecast = findViewById(R.id.productPicker_segmented_Button_Forecast);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The inflated layout gets no parent, and only the ScrollView inside it is kept; addView
        // below needs that view to have no parent yet.
        settings = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.baron_productpicker_settings, null).findViewById(R.id.productPicker_settings_ScrollView);
        settings.setVisibility(View.INVISIBLE);

        // Both views fill the layout and products is added last, so it draws on top; each section
        // handler sets which of the two is visible.
        relativeLayout.addView(settings, params);
        relativeLayout.addView(products, params);

        // find the settings views
        measurementSystem = settings.findViewById(R.id.productPicker_settings_RadioGroup_Measurement);
        measurementImperial = settings.findViewById(R.id.productPicker_settings_RadionButton_Imperial);
        measurementMetric = settings.findViewById(R.id.productPicker_settings_RadionButton_Metric);
        mapSettings = settings.findViewById(R.id.productPicker_settings_RadioGroup_MapSettings);
        mapBasic = settings.findViewById(R.id.productPicker_settings_RadionButton_Basic);
        mapSatellite = settings.findViewById(R.id.productPicker_settings_RadionButton_Satellite);
        mapBaronLight = settings.findViewById(R.id.productPicker_settings_RadionButton_BaronLight);
        mapBaronDark = settings.findViewById(R.id.productPicker_settings_RadionButton_BaronDark);
        opacityBar = settings.findViewById(R.id.productPicker_settings_SeekBar_transparency);
        opacityValue = settings.findViewById(R.id.productPicker_settings_TextView_transparent_value);
        version = settings.findViewById(R.id.productPicker_settings_TextView_version_value);
        build = settings.findViewById(R.id.productPicker_settings_TextView_build_value);

        // fill list of types
        List<String> typesList = new ArrayList<>();

        // Builds titles for positions 0 to 3, which are the SectionType codes of the four
        // sections.
        for (int i = 0; i < getProductTypesCount(); i++)
            typesList.add(getProductTypeTitle(i));

        addProductTypes(typesList);

        // fill list of products and check whichever was previously selected
        if (mapModel.weatherLayerType == AnimationLayer.AnimationLayerType.RADAR) {
            // The segment is checked before its listener is attached below, so this check does not
            // fill the list a second time.
            segmentedGroup.check(radar.getId());
            addProducts(mapModel.weatherProducts);
        } else if (mapModel.weatherLayerType == AnimationLayer.AnimationLayerType.FORECAST) {
            segmentedGroup.check(forecast.getId());
            addProducts(mapModel.forecastProducts);
        }

        // add item click listener
        products.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click that left no checked row, so saveSelectedProduct only
                // ever gets a valid index.
                if (products.getCheckedItemPosition() != AdapterView.INVALID_POSITION) {
                    saveSelectedProduct(products.getCheckedItemPosition());
                }
            }
        });

        // add segmented controller listener
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button is found by id and compared with the stored buttons to choose
                // radar or forecast products.
                RadioButton rb = group.findViewById(checkedId);

                if (rb.equals(radar)) {
                    addProducts(mapModel.weatherProducts);
                } else if (rb.equals(forecast)) {
                    addProducts(mapModel.forecastProducts);
                }
            }
        });

        // add global listener for list rendering to tint the cell properly
        ViewTreeObserver vto = productTypes.getViewTreeObserver();
        // Rows have no child views until the list is laid out, so the first highlight waits for
        // layout and the listener then removes itself to run once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Child 0 is the first visible row, which is the WEATHER section while the list
                // has not scrolled.
                highlightRowAt(0);

                ViewTreeObserver obs = productTypes.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Installs the section titles and the scroll and click listeners, and clears any products
     * adapter first.
     */
    private void addProductTypes(List<String> typesList) {
        // clean up weather products
        products.setAdapter(null);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.baron_productpicker_type_layout, typesList);
        productTypes.setAdapter(adapter);

        productTypes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows are recycled, so the highlight goes by child index and is redone on each
                // scroll. With selectedProductType 3, firstVisibleItem 2 and visibleItemCount 2,
                // the visible range is 2 to 3 and child 1 is tinted; outside the range, -1 clears
                // every row.
                if (selectedProductType >= firstVisibleItem && selectedProductType <= visibleItemCount + firstVisibleItem - 1) {
                    highlightRowAt(selectedProductType - firstVisibleItem);
                } else {
                    highlightRowAt(-1);
                }
            }
        });

        // add item click listener
        productTypes.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the section that is already open does nothing, so its list and settings
                // are not rebuilt.
                if (position != selectedProductType) {
                    if (position == SectionType.WEATHER.getCode()) {
                        segmentedGroup.setVisibility(View.VISIBLE);
                        settings.setVisibility(View.INVISIBLE);
                        products.setVisibility(View.VISIBLE);

                        // The segment comes from the stored layer type, not from the last tapped
                        // segment. When check changes the checked button it also fires the segment
                        // listener, and the explicit addProducts call fills the list when the
                        // segment was already checked.
                        if (mapModel.weatherLayerType == AnimationLayer.AnimationLayerType.RADAR) {
                            segmentedGroup.check(radar.getId());
                            addProducts(mapModel.weatherProducts);
                        } else if (mapModel.weatherLayerType == AnimationLayer.AnimationLayerType.FORECAST) {
                            segmentedGroup.check(forecast.getId());
                            addProducts(mapModel.forecastProducts);
                        }

                        selectedSectionType = SectionType.WEATHER;
                    } else if (position == SectionType.WARNINGS.getCode()) {
                        segmentedGroup.setVisibility(View.GONE);
                        settings.setVisibility(View.INVISIBLE);
                        products.setVisibility(View.VISIBLE);

                        addProducts(mapModel.warningProducts);

                        selectedSectionType = SectionType.WARNINGS;
                    } else if (position == SectionType.OTHER.getCode()) {
                        segmentedGroup.setVisibility(View.GONE);
                        settings.setVisibility(View.INVISIBLE);
                        products.setVisibility(View.VISIBLE);

                        addProducts(mapModel.otherProducts);

                        selectedSectionType = SectionType.OTHER;
                    } else if (position == SectionType.SETTINGS.getCode()) {
                        segmentedGroup.setVisibility(View.GONE);
                        settings.setVisibility(View.VISIBLE);
                        products.setVisibility(View.INVISIBLE);
                        // Runs on every visit to settings and reads the current MapModel values
                        // into the controls again.
                        addSettings();

                        selectedSectionType = SectionType.SETTINGS;
                    }

                    selectedProductType = position;
                    // Converts the adapter position into a child index, because highlightRowAt
                    // indexes visible children.
                    highlightRowAt(position - productTypes.getFirstVisiblePosition());
                }
            }
        });
    }

    /**
     * Paints every visible row white, then paints the row at cellIndex light gray; a negative
     * index or one with no child only clears the rows.
     */
    private void highlightRowAt(int cellIndex) {
        int first = productTypes.getFirstVisiblePosition();
        int last = productTypes.getLastVisiblePosition();

        // last minus first plus one is the number of visible children.
        for (int i = 0; i <= last - first; i++) {
            View resetView = productTypes.getChildAt(i);
            if (resetView != null) {
                resetView.setBackgroundColor(Color.WHITE);
            }
        }

        if (cellIndex >= 0 && productTypes.getChildAt(cellIndex) != null) {
            productTypes.getChildAt(cellIndex).setBackgroundColor(Color.LTGRAY);
        }
    }

    /**
     * Lists the display names of productsList in order, so row i stays the product at index i for
     * saveSelectedProduct.
     */
    private void addProducts(List<MapModel.MapModelProductConfig> productsList) {
        // clean up weather products
        products.setAdapter(null);

        List<String> productsStringList = new ArrayList<>(productsList.size());
        for (MapModel.MapModelProductConfig mapProductConfig : productsList) {
            productsStringList.add(mapProductConfig.displayName);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.baron_productpicker_product_layout, productsStringList);
        products.setAdapter(adapter);

        // check whichever product was previously selected
        for (int i = 0; i < productsList.size(); i++) {
            // selectedWeatherProduct, selectedWarningProduct and selectedOtherProduct are all
            // dereferenced, so each must be set before any list is filled. In single choice mode a
            // later match replaces an earlier one, so the last matching row stays checked.
            if (TextUtils.equals(productsList.get(i).code, mapModel.selectedWeatherProduct.code)
                    || TextUtils.equals(productsList.get(i).code, mapModel.selectedWarningProduct.code)
                    || TextUtils.equals(productsList.get(i).code, mapModel.selectedOtherProduct.code)) {
                products.setItemChecked(i, true);
            }
        }
    }

    private void addSettings() {
        // populate settings
        try {
            // The version name and version code come from this app's own package info; if the
            // lookup fails, only a log line is written and both labels keep their text.
            version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            build.setText(Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("addSettings", e.getMessage());
        }

        // opacity bar
        opacityValue.setText(Integer.toString(mapModel.selectedOpacity));
        opacityBar.setProgress(mapModel.selectedOpacity);

        // opacity bar listener
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The opacity is saved only when the drag ends, while onProgressChanged updates
                // the label on every step.
                mapModel.setSelectedTransparency(ProductPicker.this, seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacityValue.setText(Integer.toString(progress));
            }
        });

        // measurement system: 0 = metric, 1 = imperial
        switch (mapModel.getSelectedMeasurementSystem()) {
            case 0:
                measurementSystem.check(measurementMetric.getId());
                break;
            case 1:
                measurementSystem.check(measurementImperial.getId());
                break;
            default:
                measurementSystem.check(measurementImperial.getId());
                break;
        }

        measurementSystem.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = group.findViewById(checkedId);

                // Saves the same codes the switch above reads: 1 for imperial, 0 for metric.
                if (rb.equals(measurementImperial)) {
                    mapModel.setSelectedMeasurementSystem(ProductPicker.this, 1);
                } else if (rb.equals(measurementMetric)) {
                    mapModel.setSelectedMeasurementSystem(ProductPicker.this, 0);
                }

            }
        });

        // map settings: 1 = basic, 2 = satellite, 100 = baron light, 101 = baron dark
        switch (mapModel.selectedMapType) {
            case 1:
                mapSettings.check(mapBasic.getId());
                break;
            case 2:
                mapSettings.check(mapSatellite.getId());
                break;
            case 100:
                mapSettings.check(mapBaronLight.getId());
                break;
            case 101:
                mapSettings.check(mapBaronDark.getId());
                break;
            default:
                mapSettings.check(mapBasic.getId());
                break;
        }

        mapSettings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = group.findViewById(checkedId);

                if (rb.equals(mapBasic)) {
                    // Each button saves the code that the switch above maps back to it, so
                    // reopening settings shows the same choice.
                    mapModel.setSelectedMapType(ProductPicker.this, 1);
                } else if (rb.equals(mapSatellite)) {
                    mapModel.setSelectedMapType(ProductPicker.this, 2);
                } else if (rb.equals(mapBaronLight)) {
                    mapModel.setSelectedMapType(ProductPicker.this, 100);
                } else if (rb.equals(mapBaronDark)) {
                    mapModel.setSelectedMapType(ProductPicker.this, 101);
                }
            }
        });
    }

    /**
     * index is a row of the current products list. For WEATHER the checked segment decides between
     * the radar and forecast setters; SETTINGS and UNDEFINED save nothing.
     */
    private void saveSelectedProduct(int index) {
        if (selectedSectionType == SectionType.WEATHER) {
            RadioButton rb = segmentedGroup.findViewById(segmentedGroup.getCheckedRadioButtonId());

            if (rb.equals(radar)) {
                mapModel.setSelectedWeatherProduct(ProductPicker.this, index);
            } else if (rb.equals(forecast)) {
                mapModel.setSelectedForecastProduct(ProductPicker.this, index);
            }
        } else if (selectedSectionType == SectionType.WARNINGS) {
            mapModel.setSelectedWarningProduct(ProductPicker.this, index);
        } else if (selectedSectionType == SectionType.OTHER) {
            mapModel.setSelectedOtherProduct(ProductPicker.this, index);
        }
    }

    private int getProductTypesCount() {
        // Four rows, one for each SectionType with a code from 0 to 3.
        return 4;
    }

    private String getProductTypeTitle(int index) {
        // Any index without a section gives null.
        return index == SectionType.WEATHER.getCode() ? "Weather overlay" :
                index == SectionType.WARNINGS.getCode() ? "Watches and Warnings" :
                        index == SectionType.OTHER.getCode() ? "Other products" :
                                index == SectionType.SETTINGS.getCode() ? "Settings" : null;
    }

    /**
     * Each code is the row position of its section in productTypes; UNDEFINED's -1 matches no row.
     */
    public enum SectionType {
        UNDEFINED(-1),
        WEATHER(0),
        WARNINGS(1),
        OTHER(2),
        SETTINGS(3);

        private final int code;

        SectionType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
