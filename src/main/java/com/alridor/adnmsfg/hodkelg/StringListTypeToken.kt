/*
 * Subclassing TypeToken keeps the full List<String> type for Gson despite erasure.
 */
package com.alridor.adnmsfg.hodkelg

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
