// Stand-in for Google Play services' Api (play-services-base): names an API for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api<O> {
}
