/*
 * Builds function labels and publishes them to model.names; isagin 0 gives all three, ordered as
 * contentType 0 to 2.
 */
package com.solmevio.viewmodel

fun loadFunctionNames(isagin:Int,contentType:Int,model:CardScanViewModel) {
    val list = ArrayList<String>()
    if(isagin==0)
    {
        list.add("文件扫描")
        list.add("")
        list.add("文字识别")
    }
    else
    {
        // Any other contentType, such as 3, publishes an empty list.
        when(contentType)
        {

            0->{
                list.add("文件扫描")
            }

            1->{
                //空的
                list.add("")
            }

            2->{
                list.add("文字识别")
            }

        }
    }
    model.names.value = list
}
