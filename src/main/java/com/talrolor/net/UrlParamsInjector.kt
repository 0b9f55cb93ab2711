package com.talrolor.net

import h.v

/**
 * Lets callers add query parameters to a URL builder; params may be null.
 */
interface UrlParamsInjector {
    fun injectParams(urlBuilder: v.a,
                     params: Set<String>?)
}
