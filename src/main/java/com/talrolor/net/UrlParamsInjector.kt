/*
 * Contract for adding query parameters to a URL being built, where params may be null.
 */
package com.talrolor.net

import okhttp3.HttpUrl

interface UrlParamsInjector {
    fun injectParams(urlBuilder: HttpUrl.Builder,
                     params: Set<String>?)
}
