/*
 * Shows a list of launchable apps other than this one and passes it to AppTimersAdapter. The
 * package query and the label and icon loading run on the IO dispatcher inside lifecycleScope. The
 * progress bar and the adapter are set on the main dispatcher, so the list appears only after
 * every app is loaded.
 */
package com.app.ocusafe

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.ocusafe.databinding.ActivityAppTimersBinding
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppTimersActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAppTimersBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppTimersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.rvAppTimers.layoutManager = LinearLayoutManager(this)
        
        loadInstalledApps()
    }

    private fun loadInstalledApps() {
        lifecycleScope.launch(Dispatchers.IO) {
            // View changes must run on the main thread, so the spinner is shown there before the
            // slow loading starts.
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.VISIBLE
            }

            val mainIntent = Intent(Intent.ACTION_MAIN, null).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
            // Only activities in the launcher category are returned, so apps with no launcher icon
            // are left out.
            val apps = packageManager.queryIntentActivities(mainIntent, 0)
            val appInfoList = apps.mapNotNull { info ->
                try {
                    val applicationInfo = info.activityInfo.applicationInfo
                    if (applicationInfo.packageName != packageName) {
                        InstalledAppInfo(
                            appName = applicationInfo.loadLabel(packageManager).toString(),
                            packageName = applicationInfo.packageName,
                            appIcon = applicationInfo.loadIcon(packageManager)
                        )
                    } else null
                } catch (e: Exception) {
                    // An app whose label or icon fails to load is dropped instead of stopping the
                    // whole list.
                    null
                }
            }.distinctBy { it.packageName }.sortedBy { it.appName.lowercase(Locale.getDefault()) }

            // The list is built once per onCreate, so apps installed while the screen is open
            // appear only after it is recreated.
            withContext(Dispatchers.Main) {
                binding.progressBar.visibility = View.GONE
                binding.rvAppTimers.adapter = AppTimersAdapter(this@AppTimersActivity, appInfoList)
            }
        }
    }
}
