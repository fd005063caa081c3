package com.app.ocusafe

import android.app.admin.DeviceAdminReceiver

/**
 * The device-admin receiver that MainActivity asks the user to activate. While it is active, the
 * app cannot be uninstalled.
 */
class DeviceAdmin : DeviceAdminReceiver()
