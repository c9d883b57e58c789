/*
 * Process-wide application object that starts dependency injection and preferences and exposes
 * static helpers for a progress dialog, connectivity checks and location updates. The helpers
 * share companion state: one progress dialog slot, and the location provider set in onCreate,
 * which every location helper needs to exist first. On each return to the foreground it records
 * whether location updates were running and stops them; when the app goes to the background it
 * restarts them only if they had been running.
 */
package com.cylevel.francesmember.application

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ProcessLifecycleOwner
import android.app.ProgressDialog
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.support.multidex.MultiDexApplication
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.cylevel.francesmember.R
import com.cylevel.francesmember.comman.AppPreferences
import com.cylevel.francesmember.comman.LocationUpdatesProvider
import com.cylevel.francesmember.comman.ToastUtils
import com.cylevel.francesmember.di.appModules
import com.cylevel.francesmember.di.remoteDatasourceModule
import org.koin.android.ext.android.startKoin

class MemberApplication : MultiDexApplication(), LifecycleObserver {

    /**
     * Set on each ON_START from the provider's active flag and read on the next ON_STOP.
     */
    private var needContinueLocationUpdates = false

    companion object {
        private const val TAG = "MemberApplication"

        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException, which the location helpers below would raise.
         */
        lateinit var mLocationUpdatesProvider: LocationUpdatesProvider
        @JvmField
        var progressDialog: ProgressDialog? = null

        @JvmStatic
        var sharedInstance: MemberApplication? = null

        @JvmStatic
        fun getCurrentLocation(): Location? {
            return mLocationUpdatesProvider.currentLocation
        }

        /**
         * Hide progress dialog
         */
        @JvmStatic
        fun hideProgressDialog() {
            progressDialog?.dismiss()
            progressDialog = null
        }

        /**
         * Check Internet is connected
         *
         * @return true if the internet is connected
         * False if the internet is not availble
         */
        @JvmStatic
        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // activeNetworkInfo is null when there is no default network, which gives false here
            // rather than an exception.
            return networkInfo != null && networkInfo.isConnected
        }

        /**
         * Check internet and show toast
         */
        @JvmStatic
        fun isNetworkAvailableOrShowToast(context: Context): Boolean {
            // Returns the same result as isNetworkAvailable; only the false case also shows a
            // toast in the error colour.
            return if (isNetworkAvailable(context))
                true
            else {
                ToastUtils.showToastWithMessage(
                        context,
                        context.getString(R.string.internet_check),
                        R.color.error
                )
                false
            }
        }

        /**
         * Show progress dialog
         */
        @JvmStatic
        fun showProgressDialog(ctx: Context) {
            try {
                // A dialog still shown by an earlier call is closed first, so none is left behind.
                progressDialog?.dismiss()
                progressDialog = ProgressDialog(ctx)
                progressDialog?.run {
                    setMessage(ctx.getString(R.string.loading))
                    setCancelable(false)
                    if (!isShowing) {
                        show()
                    } else {
                        dismiss()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        @JvmStatic
        fun startLocationUpdates() {
            mLocationUpdatesProvider.subscribeForUpdates()
        }

        @JvmStatic
        fun stopLocationUpdates() {
            mLocationUpdatesProvider.unsubscribeFromUpdates()
        }

    }

    override fun onCreate() {
        super.onCreate()
        sharedInstance = this
        // Koin is started with both module lists combined, before anything such as KoinJavaUtils
        // can resolve from its context.
        startKoin(this, this, appModules + remoteDatasourceModule)
        //init preferences
        AppPreferences.initPreferences(this)
        // Registering this object makes onAppForegrounded and onAppBackgrounded run on the process
        // ON_START and ON_STOP events.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        mLocationUpdatesProvider = LocationUpdatesProvider.getInstance(this)
        val token = FirebaseInstanceId.getInstance().token
        // Only whether a token exists is logged, never its value; a null or empty token is logged
        // as none.
        Log.d("PUSH", "NEW TOKEN : ${if (token.isNullOrEmpty()) "none" else "received"}")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        if (needContinueLocationUpdates) {
            startLocationUpdates()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // Read before the stop call below, so it reflects whether updates were running while the
        // app was in the background.
        needContinueLocationUpdates = mLocationUpdatesProvider.isActive
        stopLocationUpdates()
    }

}
