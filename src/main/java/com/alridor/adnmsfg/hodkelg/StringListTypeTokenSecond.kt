/*
 * Captures List<String> in a TypeToken subclass so Gson sees the element type.
 */
package com.alridor.adnmsfg.hodkelg

import com.google.gson.reflect.TypeToken

class StringListTypeTokenSecond : TypeToken<List<String>>()
