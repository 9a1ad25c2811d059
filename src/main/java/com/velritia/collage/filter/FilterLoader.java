/*
 * Holds a fixed, ordered list of 32 e_2.b_2 filter types: a soften filter first, then LUT filters.
 * The list is filled once in the constructor and handed out by getFilters. getInstance returns one
 * lazily created shared loader, but the constructor is public, so another instance gets its own
 * separate list.
 */
package com.velritia.collage.filter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.e_2;

public class FilterLoader {

    private static FilterLoader instance;
    /**
     * Order matters: the position in this list is the order in which populateFilters added the
     * entries.
     */
    private ArrayList<e_2.b_2> filters;

    /**
     * Fills the list at once, so any instance is complete as soon as it exists.
     */
    public FilterLoader(){
        filters = new ArrayList<>();
        populateFilters();
    }

    /**
     * Creates the shared loader on the first call and returns that same object afterwards.
     */
    public static FilterLoader getInstance(){
        if(instance == null){
            synchronized (FilterLoader.class){
                if(instance == null){
                    instance = new FilterLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Each call appends all 32 entries; it runs only from the constructor, so the list holds each
     * entry once.
     */
    private void populateFilters(){

        // Index 0 is the only entry that is not a LUT filter.
        filters.add(e_2.b_2.BEAUTYCAM_FILTER_SOFTEN);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_TIANMI);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_ABAO);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_BlueMoon);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_Dramatic);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_HappyTogether);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_LUANFENG);


        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_Lonely);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_DREAM);


        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_MENGLONG);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_JINGMI);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_Champagne);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_ROSY);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_TEST_01);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_Blooming);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_TEST_04);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_TEST_05);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_TEST_06);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_TEST_02);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_ABAO_LIBRA);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_XIAOQINGXIN);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_QINGSHUANG);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_QINGXIN);

        filters.add(e_2.b_2.BBEAUTYCAM_FILTER_LUT_UNA);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_Chaplin);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_HEIBAI);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_HuiPiSe);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_ZhongXingHuang);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_HuiLanZong);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_BaoFengSha);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_Smokey);

        filters.add(e_2.b_2.BEAUTYCAM_FILTER_LUT_Paparazzi);
    }


    /**
     * Returns the live list, not a copy, so a caller that changes it changes what every user of
     * the shared loader sees.
     */
    public ArrayList<e_2.b_2> getFilters() {
        return filters;
    }
}
