/*
 * Gives Gson the complete List<String> type by capturing it in a subclass.
 */
package com.alridor.adnmsfg.hodkelg

import com.google.gson.reflect.TypeToken

class StringListTypeTokenAlt : TypeToken<List<String>>()
