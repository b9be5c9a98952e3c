package com.fennolor.draw.finger.spinner.info

import com.fennolor.draw.finger.spinner.R

/**
 * One saved drawing, stored in the Paper book "config" under its code.
 */
class IndexConfigInfo {
    var centerId = R.drawable.centre_1
    var path: String = ""
}
