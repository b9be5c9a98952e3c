/*
 * Eight palette colours as ARGB values with alpha 0xff; toInt keeps the bit pattern of each Long
 * literal that is too large for Int.
 */
package com.fennolor.draw.finger.spinner.info

enum class ColorEnum(val color: Int) {
    COLOR1(0xffff4d6d.toInt()),
    COLOR2(0xffffb830.toInt()),
    COLOR3(0xfff5f542.toInt()),
    COLOR4(0xff4dff88.toInt()),
    COLOR5(0xff30d5ff.toInt()),
    COLOR6(0xff5b6cff.toInt()),
    COLOR7(0xffc05bff.toInt()),
    COLOR8(0xffff66cc.toInt()),
}
