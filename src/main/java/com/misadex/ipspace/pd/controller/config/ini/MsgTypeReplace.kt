/*
 * Fills placeholders in pendant message text. rePlaceMsg takes the text between the first "[" and
 * the first "]", trims it, and getValue parses it as a data type code. getValue then resolves the
 * code to the role's name for the ROLE type, or to whatever the DataListener returns for any other
 * type. Empty or "0" results become the "{ }" marker, and rePlaceMsg recurses until no bracket
 * pair remains. randomDes separately picks one of up to three non-empty descriptions at random.
 */
package com.misadex.ipspace.pd.controller.config.ini

import android.text.TextUtils
import com.wx.desktop.common.ini.bean.IniPendant
import com.wx.desktop.common.ini.constant.DataType
import data.DataListener
import java.util.Random
import logging.Logger3

class MsgTypeReplace {

    /**
     * subTxtValue is the fallback result. It is returned unchanged when the code is not an integer
     * (toInt throws and the catch logs it) or when the type is ROLE and role is null.
     */
    private fun getValue(dataListener: DataListener, role: IniPendant?, subTxtValue: String?, subTxtInt: String): String? {
        var value = subTxtValue
        try {
            val dataType = subTxtInt.toInt()
            if (DataType.ROLE.value == dataType) {
                if (role != null) {
                    value = role.getRoleName()
                }
            } else {
                value = dataListener.getDataByType(dataType)
            }
            Logger3.Companion.i(TAG, "rePlaceMsg value : $value")
        } catch (e: java.lang.Exception) {
            Logger3.Companion.i(TAG, "parseInt:$e")
        }
        return value
    }

    /**
     * Example: ("a", "", "c") builds [a, c] and returns either one with equal chance; if all three
     * are null or empty it returns "".
     */
    fun randomDes(des1: String?, des2: String?, des3: String?): String {
        var roleDes = ""
        try {
            val desList = mutableListOf<String>()
            if (!des1.isNullOrEmpty()) {
                desList.add(des1)
            }
            if (!des2.isNullOrEmpty()) {
                desList.add(des2)
            }
            if (!des3.isNullOrEmpty()) {
                desList.add(des3)
            }
            if (desList.isNotEmpty()) {
                val index = Random().nextInt(desList.size)
                roleDes = desList[index]
                Logger3.Companion.i("randomDes", "randomDes $index | des : $roleDes")
            }
        } catch (e: java.lang.Exception) {
            Logger3.Companion.e(TAG, "randomDes: ", e)
        }
        return roleDes
    }

    /**
     * Replaces each bracketed data type code in [textContent] with its value, one at a time, recursively.
     */
    fun rePlaceMsg(dataListener: DataListener, role: IniPendant?, textContent: String): String {
        var text = textContent
        try {
            if (!TextUtils.isEmpty(textContent)) {
                var subTxtValue: String? = null
                if (text.contains(START_FLAG) && text.contains(END_FLAG)) {
                    // If the first "]" comes before the first "[", as in "x]y[", the start index
                    // passes the end index, substring throws, and the catch returns the text as it
                    // stood.
                    val subTxt = text.substring(text.indexOf(START_FLAG) + 1, text.indexOf(END_FLAG))
                    if (!TextUtils.isEmpty(subTxt)) {
                        val subTxtInt = subTxt.trim()
                        Logger3.Companion.i(TAG, "rePlaceMsg subTxt : $subTxt,subTxtInt:$subTxtInt")
                        subTxtValue = getValue(dataListener, role,null, subTxtInt)
                    }
                    // The "{ }" marker has no brackets, so the recursive call never matches it
                    // again; e.g. "Hi [3]", where type 3 yields "0", becomes "Hi { }".
                    if (TextUtils.isEmpty(subTxtValue) || TextUtils.equals(subTxtValue, "0")) {
                        subTxtValue = NULL_FLAG
                    }
                    // replace swaps every occurrence of this same bracketed code at once, so each
                    // recursion level handles one distinct code.
                    text = text.replace("$START_FLAG$subTxt$END_FLAG", subTxtValue!!)
                    text = rePlaceMsg(dataListener, role, text)
                }
            }
        } catch (e: java.lang.Exception) {
            Logger3.Companion.e(TAG, "rePlaceMsg: $e")
        }
        Logger3.Companion.i(TAG, "rePlaceMsg textContent : $text")
        return text
    }

    companion object {
        private const val TAG = "MsgTypeReplace"
        private const val START_FLAG = "["
        private const val END_FLAG = "]"
        private const val NULL_FLAG = "{ }"
    }
}
