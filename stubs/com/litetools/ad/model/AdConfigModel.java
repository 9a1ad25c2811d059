// Stand-in for the ad library's config model, which Gson fills from the ad config JSON; no field is read here.
package com.litetools.ad.model;

public class AdConfigModel {
}
