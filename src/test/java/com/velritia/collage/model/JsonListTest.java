package com.velritia.collage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The remote config lists (banners, patterns, posters) are read through BaseJson.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonListTest {

    @Test
    public void parsesEachItemOfTheArray() {
        List<BannerModel> banners = BaseJson.get().toList("[{\"versionCode\":3},{\"versionCode\":7,\"other\":1}]", BannerModel.class);
        assertEquals(2, banners.size());
        assertEquals(7, banners.get(1).getVersionCode());
    }

    @Test
    public void emptyTextGivesNoList() {
        assertNull(new GsonImplHelp().toList("", BannerModel.class));
    }

    @Test(expected = JsonSyntaxException.class)
    public void malformedTextThrows() {
        BaseJson.get().toList("{\"versionCode\":3}", BannerModel.class);
    }
}
