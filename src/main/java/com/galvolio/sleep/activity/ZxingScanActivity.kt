/*
 * Shows the ZXing embedded barcode scanner screen, adding nothing to CaptureActivity's own setup.
 */
package com.galvolio.sleep.activity

import android.os.Bundle
import com.journeyapps.barcodescanner.CaptureActivity

class ZxingScanActivity : CaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
