/*
 * Runs location onboarding: it tries device geolocation, asking for permission when needed, and IP
 * detection side by side, chooses which screen to show and reports the end through finishSignal.
 * start() must be called once on the main thread. fallbackReady turns true when geolocation is
 * unavailable, denied or finished, and only then can an IP result move things on. A geolocation
 * success selects that location and finishes. A failure or denial falls back to IP: it shows the
 * confirmation screen if an IP location is known, shows the prompt while IP detection runs, and
 * finishes if detection ended with nothing. stop() removes listeners and cancels both tasks.
 */
package yo.activity.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.fragment.app.Fragment
import lib.core.LibContext
import rs.lib.mp.Logger
import lib.android.util.Assertions
import rs.lib.mp.event.Signal
import lib.android.util.location.GeoLocationSupport
import lib.android.util.location.PermissionUtil
import rs.lib.mp.Platform
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.task.Task
import rs.lib.mp.thread.ThreadCheck
import yo.activity.MainActivity
import yo.host.AppHost
import yo.lib.android.BaseFragment
import yo.lib.android.FragmentHostActivity
import yo.lib.mp.model.location.GeoLocationTask
import yo.lib.mp.model.location.IpLocationDetectTask
import yo.lib.mp.model.location.LocationInfo
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.permission.LocationPermissions
import app.core.permission.PermissionResultCallback

class LocationOnboardingController(private val activity: FragmentHostActivity<Fragment>) {
    /**
     * Dispatched by finish(); stop() clears its listeners.
     */
    val finishSignal = Signal<Boolean>()
    
    private val locationService =
            AppHost.getInstance().getModel().getLocationManager()

    private var started: Boolean = false
    private var finished: Boolean = false

    private var geoTask: GeoLocationTask? = null
    /**
     * Set only after a geolocation success; while it is set, IP results no longer change the flow.
     */
    private var geoLocationInfo: LocationInfo? = null

    /**
     * Gate for IP fallback: true once geolocation is unavailable, denied, or its task has ended in
     * any way, including cancellation.
     */
    private var fallbackReady: Boolean = false

    private var ipTask: Task? = null
    private var ipLocationInfo: LocationInfo? = null
    /**
     * Blocks a second permission request while one is pending from Next or back; the permission
     * callback sets it back to false.
     */
    private var permissionRequested = false

    private val context: Context = LibContext.getInstance().getContext()
    val isStarted: Boolean
        get() = started

    val isFinished: Boolean
        get() = finished


    fun start() {
        Logger.log(TAG, "start")
        Assertions.assertFalse(started, "Already started")

        ThreadCheck.assertMainThread()

        if (GeoLocationSupport.isAvailable(context)) {
            // Without permission no geo task starts and fallbackReady stays false, so an IP result
            // alone will not move on until the permission flow started from the explanation screen
            // decides.
            if (hasLocationPermission()) {
                locationService.setGeoLocationEnabled(true)
                startGeoLocationDetection()
            } // else expecting permission requested from onboarding fragment
        } else {
            // geo location is not available, so no geo task is needed
            fallbackReady = true
        }

        val currentLocation = locationService.getLastIpLocation()
        // A cached IP location is reused and no IP task is created, so ipTask stays null on this
        // path.
        if(currentLocation != null){
            val locationId = currentLocation.getLocationId() ?: throw IllegalStateException(
                "Required value was null."
            )
            ipLocationInfo = LocationInfoCollection.get(locationId)
        } else {
            startIpLocationDetection()
        }

        // Set last, so the IP finish listener can tell that start() is still running and defer its
        // handling.
        started = true
    }

    fun stop() {
        finishSignal.clear()

        // Listeners are removed after cancelling, so no late callback can reach the cleared
        // controller.
        ipTask?.let {
            t ->
            t.cancel()
            t.onFinishSignal.removeAll()
        }
        cancelGeoLocationTask()
    }


    private fun startGeoLocationDetection() {
        Logger.log(TAG, "startGeoLocationDetection")
        // Only one geo task may exist at a time; both cancelGeoLocationTask and
        // onGeoLocationTaskFinished set geoTask back to null.
        Assertions.assertNull(geoTask, "GeoTask allready initialized")

        val monitor = locationService.getGeoLocationMonitor()
        // This retain is matched by the release in the finish listener below.
        monitor.retain()

        val task = GeoLocationTask(monitor).apply {
            interactive = true
            // The task is given 5000 ms to get a fix.
            timeoutMs = 5000
            onFinishSignal.add(object : EventListener<Event> {
                override fun onEvent(event: Event?) {
                    onGeoLocationTaskFinished(this@apply)
                    monitor.release()
                }
            })
        }
        geoTask = task

        // The start is queued on the thread controller rather than run inline, so it runs after
        // the current call returns.
        Platform.getThreadController().queue {
            task.start()
        }
    }


    private fun startIpLocationDetection() {
        Logger.log(TAG, "startIpLocationDetection")
        val task = locationService.detectIpLocation()
        task.onFinishSignal.add(object : EventListener<Event> {
            override fun onEvent(event: Event?) {
                // the task may finish before start() has completed
                if(!isStarted) Platform.getThreadController().queue {
                    onIpLocationTaskFinished(task)
                } else onIpLocationTaskFinished(task)
            }
        })
        ipTask = task
    }

    private fun finish() {
        finished = true
        finishSignal.dispatch()
    }

    private fun hasLocationPermission(): Boolean {
        // Before Android 6 (M) permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return PermissionUtil.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun requestLocationPermission() {
        val activity = activity as MainActivity
        val permissionHost = activity.getPermissionController()
        val requestCode = 22
        val args = LocationPermissions.getPermissions()
        // The callback looks only at the first result, permissions[0]; a null or empty result is
        // ignored, which leaves permissionRequested false so Next can ask again.
        permissionHost.requestPermissions(requestCode, args, object : PermissionResultCallback {
            override fun onResult(permissions: IntArray?) {
                permissionRequested = false

                if (permissions != null && permissions.isNotEmpty()) {
                    onGeoLocationPermissionResult(permissions[0])
                }
            }
        })
    }

    fun createFragment(): Fragment {
        // Below M there is no runtime permission to explain, so onboarding opens directly on the
        // IP prompt.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            IpLocationPromptFragment()
        } else LocationExplanationFragment()
    }

    private fun cancelGeoLocationTask() {
        val task = geoTask ?: return
        Logger.log(TAG, "cancelGeoLocationTask")
        task.cancel()
        // Removing listeners keeps onGeoLocationTaskFinished, and the monitor release in that
        // listener, from running for a cancelled task.
        task.onFinishSignal.removeAll()
        geoTask = null
    }

    private fun onGeoLocationTaskFinished(task: GeoLocationTask) {
        geoTask = null
        fallbackReady = true

        Logger.log(TAG, "onGeoLocationTaskFinished: cancelled=" + task.isCancelled + ", success=" + task.isSuccess)
        // A cancelled task stops here, with no fallback; the code that cancelled it drives what
        // comes next.
        if (task.isCancelled) return

        if (!task.isSuccess) {
            continueWithIpLocation()
            return
        }

        val info = task.locationInfo ?: throw NullPointerException("locationInfo is null")
        geoLocationInfo = info

        Logger.log(TAG, "onGeoLocationTaskFinished: locationId=" + info.getId())
        // After the location is selected and applied the flow finishes; a later IP result then
        // finds geoLocationInfo set and does nothing.
        locationService.selectLocation(info)
        locationService.apply()
        finish()
    }

    private fun showIpLocationPrompt() {
        showOnboardingFragment(IpLocationPromptFragment())
    }

    private fun showConfirmationFragment() {
        showOnboardingFragment(LocationConfirmationFragment())
    }

    private fun showOnboardingFragment(fragment: BaseFragment) {
        Logger.log(TAG, "showOnboardingFragment: " + fragment.name)
        activity.showFragment(fragment)
    }

    private fun finishWithoutGeoLocation() {
        // IP detection failed here. If geolocation is still pending, nothing happens now; if that
        // later fails, continueWithIpLocation sees a finished ipTask with no info and finishes.
        if (!fallbackReady) return
        if (geoLocationInfo == null) {
            finish()
        }
    }

    private fun onIpLocationTaskFinished(task: IpLocationDetectTask) {
        Logger.log(TAG, "onIpLocationTaskFinished: cancelled=" + task.isCancelled + ", success=" + task.isSuccess)
        if(task.isCancelled) return
        
        if (task.isSuccess && task.getLocationInfo() != null) {
            val info = task.getLocationInfo() ?: return
            ipLocationInfo = info
            Logger.logFormat(TAG, "onIpLocationDetected: %s", info.getId())
            tryContinueWithIpLocation()
        } else {
            finishWithoutGeoLocation()
        }
    }

    fun onConfirmationDeclined() {
        Logger.log(TAG, "onConfirmationNoK")
        finish()
    }

    fun onConfirmationAccepted() {
        Logger.log(TAG, "onConfirmationOk")
        // An accepted IP location turns geolocation off before it is selected; with no IP
        // location, accepting only finishes.
        if (ipLocationInfo != null) {
            val ipLocation = ipLocationInfo ?: return
            locationService.setGeoLocationEnabled(false)
            locationService.selectLocation(ipLocation)
            locationService.apply()
        }
        finish()
    }

    fun onExplanationNext() {
        Logger.log(TAG, "onExplanationNext")
        if (permissionRequested) return
        permissionRequested = true

        requestLocationPermission()
    }

    fun onGeoLocationPermissionResult(result: Int) {
        Logger.log(TAG, "onGeoLocationPermissionResult: result=" + result)
        // Any result other than PERMISSION_DENIED is treated as granted.
        if (result == PackageManager.PERMISSION_DENIED) {
            onGeoLocationPermissionDenied()
            return
        }
        // The IP prompt stays on screen while the new geo task runs, since fallbackReady stays
        // false until that task ends.
        showIpLocationPrompt()
        locationService.setGeoLocationEnabled(true)
        locationService.apply()
        startGeoLocationDetection()
    }

    private fun onGeoLocationPermissionDenied() {
        Logger.log(TAG, "onGeoLocationPermissionDenied")
        fallbackReady = true
        continueWithIpLocation()
    }

    private fun tryContinueWithIpLocation() {
        // An IP result arriving before the geo outcome waits here; onGeoLocationTaskFinished or a
        // permission denial then calls continueWithIpLocation, which uses the stored
        // ipLocationInfo.
        if (!fallbackReady) return
        if (geoLocationInfo == null) {
            continueWithIpLocation()
        }
    }

    private fun continueWithIpLocation() {
        Logger.log(TAG, "continueWithIpLocation")

        // Any geo task still running is cancelled, so only the IP path can change the outcome from
        // here on.
        cancelGeoLocationTask()
        if (ipLocationInfo != null) {
            showConfirmationFragment()
        } else {
            // With no IP location and no ipTask this returns with no new screen and without
            // finishing.
            val task = ipTask ?: return
            if (task.isFinished) {
                finish()
            } else {
                showIpLocationPrompt()
            }
        }
    }

    fun getIpLocation(): LocationInfo? {
        return ipLocationInfo
    }

    fun onBackPressed(): Boolean {
        // Returning false lets the activity handle back in its default way before start() and
        // after finish().
        if (!started || finished) return false

        // The cast assumes every fragment shown during onboarding is a BaseFragment.
        val fragment = activity.getCurrentFragment() as BaseFragment
        Logger.log(TAG, "onBackPressed: " + fragment.name)
        // Back on the explanation acts like Next and asks for permission, back on the confirmation
        // acts like No, and back on the prompt goes to confirmation when an IP location is known
        // and otherwise finishes.
        if(fragment is LocationExplanationFragment) {
            onExplanationNext()
        } else if(fragment is LocationConfirmationFragment) {
            onConfirmationDeclined()
        } else if(fragment is IpLocationPromptFragment) {
            if (ipLocationInfo != null) {
                continueWithIpLocation()
            } else {
                finish()
            }
        }
        return true
    }

    companion object {
        private const val TAG = "LocationOnboardingController"
    }
}
