/*
 * Starts and holds the app's single process-wide host, which brings up the app in two stages. The
 * constructor sets global flags, dispatchers, storage, the screen on/off receiver, alarm hooks and
 * the image loader. When the HostLoadTask started by loadModel finishes, onLoad wires networking,
 * licensing, remote config, option listeners, notifiers, widgets and the work scheduler. The
 * static instance is set first in the constructor, and getInstance throws until then. setModel
 * must have assigned the model before the load task finishes, because onLoad throws otherwise.
 * Save, weather-start and weather-manager tasks are gathered in one CompositeTask, and
 * runWhenWorkFinished waits on it.
 */
package yo.host;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.WorkManager;

import com.android.deskclock.AlarmInitReceiver;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import lib.core.DeviceInfo;
import lib.core.LibContext;
import lib.core.Logger;
import lib.core.android.util.AndroidUtil;
import lib.core.event.Signal;
import lib.core.json.JsonUtil;
import lib.core.log.LogWriter;
import lib.core.util.BooleanUtil;
import lib.core.util.StringUtil;

import app.common.debug.tools.DebugTools;
import app.lib.AppLib;
import app.lib.android.AndroidEnvironment;
import app.lib.host.HostEnv;
import app.lib.host.config.BuildInfo;
import app.lib.host.config.Edition;
import app.lib.host.config.HostFeatures;
import app.lib.host.config.SettingsHolder;
import app.lib.host.config.Store;
import app.lib.host.config.weather.WeatherDebugger;
import app.lib.host.config.weather.WeatherManager;
import app.lib.host.platform.files.FileManager;
import app.lib.host.platform.log.RemoteLog;
import app.lib.landscape.nativelib.NativeLandscapeLoader;
import yo.lib.android.BaseFragment;
import app.lib.ui.UiFlags;
import app.ui.view.ViewFlags;

import org.json.JSONObject;

import rs.lib.android.bitmap.BitmapLoader;
import rs.lib.mp.Analytics;
import rs.lib.mp.AnalyticsDispatcher;
import rs.lib.mp.Callback;
import rs.lib.mp.Checks;
import rs.lib.mp.ErrorDispatcher;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Loadable;
import rs.lib.mp.RsFlags;
import rs.lib.mp.RsLog;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.json.JsonConverter;
import rs.lib.mp.locale.LanguageInfo;
import rs.lib.mp.net.Network;
import rs.lib.mp.net.ServerSettings;
import rs.lib.mp.net.Timeouts;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.thread.ThreadCheck;
import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.time.Timer;
import rs.lib.mp.units.UnitManager;

import yo.activity.MainActivity;
import yo.activity.MainActivityController;
import yo.alarm.AlarmController;
import yo.alarm.lib.AlarmConfig;
import yo.alarm.lib.AlarmService;
import yo.alarm.lib.AlarmStateManager;
import yo.alarm.lib.AlarmUtils;
import yo.alarm.lib.ModelLoader;
import yo.alarm.lib.provider.AlarmProvider;
import yo.app.AppController;
import yo.host.billing.BillingController;
import yo.host.config.RemoteConfig;
import yo.host.debug.DevTools;
import yo.host.log.LoggerFactory;
import yo.host.model.HostLoadTask;
import yo.host.model.HostModel;
import yo.host.model.options.GeneralOptions;
import yo.host.model.options.LocaleOptions;
import yo.host.model.options.NotificationOptions;
import yo.host.model.options.OptionsLoadTask;
import yo.host.service.OngoingNotificationService;
import yo.host.stats.StatsManager;
import yo.host.work.WorkScheduler;
import yo.lib.model.landscape.LoadShowcaseTask;
import yo.lib.model.repository.Options;
import yo.lib.model.server.LocationServer;
import yo.lib.mp.model.location.LocationInfoRepository;
import yo.lib.mp.model.location.LocationManager;
import yo.notification.NotificationController;
import yo.notification.channel.NotificationChannels;
import yo.notification.rain.RainController;
import yo.notification.rain.WeatherUpdateWorker;
import yo.notification.temperatureleap.TemperatureLeapController;
import yo.wallpaper.WallpaperConfig;
import yo.widget.WidgetController;
import yo.widget.WidgetManager;

public class AppHost {
  /**
   * Wall-clock milliseconds taken in the constructor, after the dispatchers and defaults are set;
   * the init log at the end reports time elapsed since this value.
   */
  public static long startTime;
  /**
   * Assigned as the constructor's first step, so getInstance and isInitialized see the host from
   * the start of construction, even if a later step throws.
   */
  private static AppHost instance;
  public AppEventsLogger facebookLogger;
  public AnalyticsDispatcher dispatcher;
  public ErrorDispatcher errorDispatcher;
  public Exception initError;
  public WeatherDebugger weatherDebugger;
  /**
   * Created in onLoad; the listeners that add tasks to it are only subscribed after that, so
   * runWhenWorkFinished may only be called once onLoad has run.
   */
  private CompositeTask myWorkWatcher;
  public String appId;
  /**
   * Last orientation seen; onConfigurationChanged compares new values against it so that listeners
   * hear only real changes.
   */
  private int orientation;
  private final YoWindowApplication myApplication;
  /**
   * Created only when SettingsHolder.isBillingSupported() is true, so it and getCache() are null
   * otherwise.
   */
  private BillingController myCache;
  /**
   * Created and started once by loadModel, then reused for every later call.
   */
  private HostLoadTask myModelTask;
  private Set<OrientationListener> orientationListeners;
  private boolean traceStart = false;
  private boolean traceLoad = false;
  private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // For SCREEN_ON the real state is queried instead of assumed, and a signal fires only when
      // it differs from isScreenOn, so repeated broadcasts do not dispatch twice.
      if ("android.intent.action.SCREEN_ON".equals(action)) {
        boolean screenOn = AndroidUtil.isScreenOn(AppHost.this.getContext());
        if (AppHost.this.isScreenOn != screenOn) {
          AppHost.this.isScreenOn = screenOn;
          if (screenOn) {
            AppHost.this.screenOnSignal.dispatch(null);
          } else {
            AppHost.this.screenOffSignal.dispatch(null);
          }
        }
        return;
      }
      // SCREEN_OFF is trusted as is, but dispatches only when the host still thinks the screen is
      // on, which keeps off signals from repeating.
      if ("android.intent.action.SCREEN_OFF".equals(action) && AppHost.this.isScreenOn) {
        AppHost.this.isScreenOn = false;
        AppHost.this.screenOffSignal.dispatch(null);
      }
    }
  };
  public LogWriter myLogger;
  private ConfigurationHandler myConfigurationHandler;
  /**
   * Debounce for save tasks: each finished save restarts one timer, so the updater's update
   * follows the most recent save rather than every one.
   */
  private EventListener finishListener = new EventListener<Event>() {
    private void onTimerTick(Event event) {
      AppHost.this.updater.update();
    }

    @Override
    public void onEvent(Event event) {
      if (AppHost.this.timer == null) {
        // Created lazily on the first finished save with a 20000 ms period, so no timer exists
        // until something has been saved.
        AppHost.this.timer = new Timer(20000L, 1);
        AppHost.this.timer.onTick.add(tickEvent -> onTimerTick(tickEvent));
      }

      // Stopping before starting resets a countdown that is already running instead of leaving the
      // earlier schedule in place.
      AppHost.this.timer.stop();
      AppHost.this.timer.start();
    }
  };
  private String lastLanguage;
  /**
   * Runs on every options change. It re-evaluates the ongoing notification service, then pushes a
   * new language to the location info repository only when the language differs from lastLanguage.
   */
  private EventListener optionsListener = new EventListener() {
    @Override
    public void onEvent(Object event) {
      AppHost.this.updateNotificationService();
      String language = LocaleOptions.getLanguage();
      if (!StringUtil.equal(AppHost.this.lastLanguage, language)) {
        AppHost.this.lastLanguage = language;
        LocationInfoRepository repository = AppHost.getInstance().getModel().getLocationManager().getInfoRepository();
        repository.setLanguage(AppHost.this.platform.createLanguageInfo(AppHost.this.myApplication, AppHost.this.lastLanguage));
      }

    }
  };
  /**
   * Each options save task joins the work watcher, so runWhenWorkFinished waits for it, and its
   * finish triggers the debounced update once.
   */
  private EventListener saveTaskListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
      Task task = ((TaskEvent) event).getTask();
      AppHost.this.myWorkWatcher.add(task);
      task.onFinishSignal.once(AppHost.this.finishListener);
    }
  };
  private AppStats appStats;
  private RemoteConfig remoteConfig;

  /**
   * Tasks announced by WeatherManager join the work watcher but, unlike save tasks, do not trigger
   * the update timer.
   */
  private EventListener workAddListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
      Task task = ((TaskEvent) event).getTask();
      AppHost.this.myWorkWatcher.add(task);
    }
  };
  /**
   * Does nothing with the events; it only gives Logger's signal a subscriber.
   */
  private EventListener emptyListener = (EventListener<Event>) event -> {};
  /**
   * Remote config changes reapply the weather settings read from that config.
   */
  private EventListener weatherUpdateListener = event -> onWeatherSettingsChanged(event);


  public boolean enabled = false;

  private AppHost(YoWindowApplication app) {
    instance = this;
    this.orientationListeners = new HashSet<>();
    this.myApplication = app;
    RsFlags.isDeveloper = false;
    // Field initializers run before this constructor body whatever their position in the file, so
    // platform, loggerFactory and the signals declared near the end are already set here.
    this.dispatcher = this.platform.createAnalyticsDispatcher();
    // The analytics and error dispatchers are installed before anything else, so every
    // ErrorReporter.report call later in the constructor goes through this dispatcher.
    Analytics.setDispatcher(this.dispatcher);
    this.errorDispatcher = this.platform.createErrorDispatcher();
    ErrorReporter.setDispatcher(this.errorDispatcher);
    LibContext.init(app);
    // Must run before the flags below, since RsFlags.isDebug and isBeta are read from the
    // BuildInfo.release and SettingsHolder.store values set here.
    this.configureDefaults();
    startTime = System.currentTimeMillis();
    if (this.traceStart) {
      Debug.startMethodTracing("/sdcard/host_start.trace", 83886080);
    }

    // A non-null result skips all remaining init and leaves the exception in initError; instance
    // is already set, so the host still counts as initialized.
    this.initError = this.checkFloatSupport();
    if (this.initError == null) {
      // Portrait is the fallback when resources or configuration are missing; each missing case is
      // reported, not thrown.
      this.orientation = Configuration.ORIENTATION_PORTRAIT;
      Resources resources = this.myApplication.getResources();
      if (resources != null) {
        Configuration configuration = resources.getConfiguration();
        if (configuration != null) {
          this.orientation = configuration.orientation;
        } else {
          ErrorReporter.report(new IllegalStateException("myApplication.getResources().getConfiguration() is null"));
        }
      } else {
        ErrorReporter.report(new IllegalStateException("myApplication.getResources() is null"));
      }

      // With configureDefaults' values (release true, store BETA), isDebug becomes false and
      // isBeta true, so debug logging is skipped while Checks and initPlaceholder run.
      RsFlags.isDebug = !BuildInfo.release;
      RsFlags.isBeta = SettingsHolder.store == Store.BETA || !BuildInfo.release;
      // isDeveloper is set false at the top of the constructor, so all three strict modes end up
      // on.
      MainActivityController.strictMode = !RsFlags.isDeveloper;
      UiFlags.strictMode = !RsFlags.isDeveloper;
      BaseFragment.strictMode = !RsFlags.isDeveloper;
      AppController.debugMode = false;
      WallpaperConfig.enabled = true;
      AlarmConfig.enabled = true;
      ViewFlags.enabled = true;
      if (RsFlags.isDebug) {
        this.setupDebugLogging();
      }

      if (RsFlags.isBeta) {
        Checks.enabled = true;
      }

      String androidId = Settings.Secure.getString(this.myApplication.getContentResolver(), "android_id");
      HostEnv.fileProviderAuthority = "yo.app.fileprovider";
      int sdk = Build.VERSION.SDK_INT;
      // True on Android 10 (Q) and above. For example, SDK 28 with isDeveloper false gives false,
      // and the android id comparison is never reached.
      HostEnv.scopedStorage = sdk >= Build.VERSION_CODES.Q || RsFlags.isDeveloper && "866d1704505fc53e".equals(androidId);
      HostEnv.environment = new AndroidEnvironment(this.myApplication);
      WidgetController.logEnabled = RsFlags.isBeta;
      DebugTools.setEnabled(RsFlags.isDebug || RsFlags.isDeveloper);
      if (RsFlags.isBeta) {
        this.initPlaceholder();
      }

      Logger.getSignal().subscribe(this.emptyListener);
      LoadShowcaseTask.ourShowcaseIntroductionVersionCode = 644;
      this.myConfigurationHandler = new ConfigurationHandler();
      if (SettingsHolder.isBillingSupported()) {
        this.myCache = new BillingController();
      }

      // The options file lives at filesDir/options.json, and its load task is attached here before
      // anything loads the options.
      Options options = Options.instantiate(this.getContext().getFilesDir().getAbsolutePath() + "/options.json");
      options.loadTask = new OptionsLoadTask();
      // One writer is created and shared by this host and RemoteLog.
      RemoteLog.writer = this.myLogger = this.loggerFactory.create();
      // Memory figures are divided by 1048576 (1024·1024) to get MB; for example, a maxMemory of
      // 268435456 logs as 256MB.
      String message = "Host.onCreate(), manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL + ", Android: " + sdk + ", total memory: " + Runtime.getRuntime().maxMemory() / 1048576L + "MB, memory consumed: " + Runtime.getRuntime().totalMemory() / 1048576L + "MB, flavor: unlimitedBeta";
      if (!RsFlags.isDeveloper) {
        Logger.info(message + ", arch: " + System.getProperty("os.arch"));
      }

      HostEnv.storage = this.platform.createStorage();
      this.appStats = new AppStats();
      SettingsHolder.appStats = this.appStats;
      SettingsHolder.appStatsTracker = this.appStats.getTracker();
      this.remoteConfig = new RemoteConfig(this.platform.createRemoteConfigSource());
      SettingsHolder.remoteConfig = this.remoteConfig;
      SettingsHolder.optionsStore = OptionsLoadTask.getOptionsStore();
      HostEnv.optionsStorage = OptionsLoadTask.getOptionsStorage();
      HostEnv.fileManager = new FileManager();
      this.lifecycleCallbacks = new LifecycleCallbacks();
      this.myApplication.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
      this.activityTracker = new ActivityTracker();
      this.activityTracker.start();
      // Initial screen state for the receiver registered below, which only dispatches when the
      // state differs from this value.
      this.isScreenOn = AndroidUtil.isScreenOn(this.myApplication.getApplicationContext());
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.SCREEN_ON");
      filter.addAction("android.intent.action.SCREEN_OFF");
      this.myApplication.getApplicationContext().registerReceiver(this.screenReceiver, filter);
      // One loader is shared by the alarm service, the init receiver and the state manager, so
      // alarm code always goes through this host's loadModel, including its main-thread check.
      ModelLoader modelLoader = new ModelLoader() {
        @Override
        public void load(Callback callback) {
          AppHost.this.loadModel(callback);
        }
      };
      AlarmService.debug = RsFlags.isDebug;
      AlarmService.modelLoader = modelLoader;
      AlarmInitReceiver.modelLoader = modelLoader;
      AlarmStateManager.modelLoader = modelLoader;
      AlarmStateManager.debug = RsFlags.isDebug;
      // Turns each alarm event into an analytics event named by tag, carrying action and label as
      // parameters.
      AlarmStateManager.eventTracker = (tag, action, label) -> {
        Map map = new HashMap<>();
        map.put("action", action);
        map.put("label", label);
        Analytics.logEvent(tag, map);
      };
      AlarmUtils.setMainActivityClass(MainActivity.class);
      AlarmProvider.setAuthority("yo.app.deskclock.provider");
      if (this.traceStart) {
        Debug.stopMethodTracing();
      }

      // A non-null name marks LibContext.failedResources, which then makes refreshWorkState do
      // nothing and keeps the ongoing notification service off.
      String failedResource = this.findFailedResource();
      if (failedResource != null) {
        LibContext.failedResources = failedResource;
        Logger.warn("Host", "init: failedToLoadResources!");
      }

      NotificationChannels.init(this.myApplication);
      if (RsFlags.isBeta) {
        NotificationManager notificationManager = (NotificationManager)this.myApplication.getSystemService("notification");
        // getActiveNotifications exists from Android 6 (M), so older beta builds log nothing here.
        if (sdk >= Build.VERSION_CODES.M) {
          StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
          if (activeNotifications != null) {
            Logger.infof("Host", "init: active notifications count %d", new Object[]{activeNotifications.length});

            for(int i = 0; i < activeNotifications.length; ++i) {
              Logger.infof("Host", "init: active notification: id=%d", new Object[]{activeNotifications[i].getId()});
            }
          }
        }
      }

      Picasso.Builder builder = new Picasso.Builder(this.myApplication);
      // Picasso takes a singleton only once per process; a host started again in the same process
      // (as each test's Application is under Robolectric) keeps the first one.
      try {
        // Builds the image loader from the application context and installs it as the process-wide
        // instance.
        Picasso.setSingletonInstance(builder.build());
      } catch (IllegalStateException e) {
        Logger.warn("Host", "Picasso singleton kept: " + e.getMessage());
      }
      Logger.info("Host.init(), ms=" + (System.currentTimeMillis() - startTime));
    }
  }

  /**
   * Throws until start() has run the constructor; there is no lazy creation here.
   */
  public static AppHost getInstance() {
    AppHost host = instance;
    if (host != null) {
      return host;
    } else {
      throw new IllegalStateException("ourInstance is null");
    }
  }

  /**
   * Only called when RsFlags.isDebug is true; switches the logger to verbose, non-compact output
   * and turns off trace and remote-config logging.
   */
  private void setupDebugLogging() {
    RsFlags.isTrace = false;
    Logger.silent = false;
    Logger.compact = false;
    RemoteConfig.logEnabled = false;
    Logger.verbose = true;
  }

  /**
   * Puts the unit system back to its default, then invalidates the writable options; used on first
   * launch.
   */
  private void resetOptions() {
    UnitManager.setUnitSystem(UnitManager.getDefaultUnitSystem());
    Options.getWrite().invalidate();
  }

  private void configureDefaults() {
    SettingsHolder.edition = Edition.UNLIMITED;
    BuildInfo.release = true;
    SettingsHolder.store = Store.PLAY_STORE;
    // This second assignment overrides the first, so the store ends up as BETA.
    SettingsHolder.store = Store.BETA;
    // Loading of native landscape infos is handed to NativeLandscapeLoader when the repository
    // asks for it; it returns null where Kotlin expects Unit.
    SettingsHolder.landscapeRepository.loadNativeLandscapeInfos = new Function0<Unit>() {
      @Override
      public Unit invoke() {
        NativeLandscapeLoader.instance.load();
        return null;
      }
    };
  }

  /**
   * The constructor registers itself in instance, so callers reach it through getInstance.
   */
  public static void start(YoWindowApplication application) {
    new AppHost(application);
  }

  public static boolean isInitialized() {
    boolean initialized;
    if (instance != null) {
      initialized = true;
    } else {
      initialized = false;
    }

    return initialized;
  }

  private void onWeatherSettingsChanged(Object event) {
    this.applyWeatherSettings();
  }

  /**
   * Does nothing while a resource failed to load; otherwise it updates the notification service
   * and refreshes the work scheduler, which onLoad must already have created.
   */
  private Unit refreshWorkState() {
    if (LibContext.failedResources != null) {
      return null;
    } else {
      this.updateNotificationService();
      this.workScheduler.refresh();
      return null;
    }
  }

  private void onModelFinished(TaskEvent event) {
    this.onLoad(event.getTask());
  }

  /**
   * The callback is always run by a post to the main thread: at once if the watcher has finished,
   * otherwise once on the watcher's next finish signal.
   */
  private Unit runWhenWorkFinished(Function0 callback) {
    Logger.info("myWorkWatcher.isFinished()=" + this.myWorkWatcher.isFinished());
    if (this.myWorkWatcher.isFinished()) {
      LibContext.getInstance().getMainThread().post(callback);
    } else {
      this.myWorkWatcher.onFinishSignal.once(event -> {
        Logger.info("myWorkWatcher.onFinishSignal()");
        LibContext.getInstance().getMainThread().post(callback);
      });
    }

    return null;
  }

  /**
   * The license manager writes its state into a map, which is converted to a JSONObject and stored
   * under "license" in the writable options, then the options are invalidated.
   */
  private void saveLicense() {
    HashMap<String, JsonElement> map = new HashMap<>();
    SettingsHolder.instance.getLicenseManager().writeJson(map);
    JSONObject license = JsonUtil.toJsonObject(JsonConverter.convert(new JsonObject(map)));
    Options options = Options.getWrite();
    JsonUtil.remove(options.getJson(), "license");
    JsonUtil.put(options.getJson(), "license", license);
    options.invalidate();
  }

  /**
   * A failed load task is turned into an IllegalStateException. A successful one needs the main
   * thread and a model already set through setModel.
   */
  private void onLoad(Task task) {
    if (task.getError() == null) {
      Logger.info("Host.onLoad(), launchCount=" + GeneralOptions.getLaunchCount());
      ThreadCheck.assertMainThread();
      if (this.model == null) {
        throw new IllegalStateException("myModel is null");
      } else {
        if (this.traceLoad) {
          Debug.startMethodTracing("/sdcard/host_start.trace", 83886080);
        }

        TimeUtil.setTimeShift(GeneralOptions.getTimeShift());
        if (this.myCache != null) {
          // When billing is supported, the license manager is given the billing service before the
          // license manager starts further down.
          SettingsHolder.instance.getLicenseManager().billingService = this.myCache.getBillingService();
        }

        // For example, installed 700 with 650 stored saves 700 and clears the remote config cache;
        // a first run with nothing stored (-1) saves 700 without clearing.
        int versionCode = AndroidUtil.getVersionCode(this.myApplication);
        int lastVersionCode = GeneralOptions.getInt("last_version_code", -1);
        // A known code that differs from the stored one is stored; the cache is cleared only when a
        // stored code existed. -1 on either side means unknown.
        if (versionCode != -1 && versionCode != lastVersionCode) {
          GeneralOptions.setInt("last_version_code", versionCode);
          if (lastVersionCode != -1) RemoteConfig.clearCache();
        }

        // Must exist before the option, weather-manager and weather-load listeners below are
        // subscribed, because each of them adds tasks to it.
        this.myWorkWatcher = new CompositeTask();
        this.myWorkWatcher.setWatcher(true);
        // The client id is read from options each time the supplier is called, not captured now.
        LocationServer.init(this.myApplication.getApplicationContext(), () -> GeneralOptions.getString("client_id"));
        Network.client = this.buildHttpClient();
        d.b.a.b(this.myApplication.getApplicationContext(), Network.client);
        if (RsFlags.isDebug) {
          DevTools.init(this.myApplication);
        }

        if (RsFlags.isDebug && SettingsHolder.store != Store.HUAWEI) {
          // The token is only logged in debug builds, and not for the HUAWEI store; a failure on
          // an emulator is ignored silently.
          FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tokenTask -> {
            if (!tokenTask.isSuccessful()) {
              if (!AndroidUtil.isEmulator()) {
                Logger.error("Firebase.getInstanceId failed", tokenTask.getException());
              }
              return;
            }
            Logger.info("Firebase token: " + tokenTask.getResult());
          });
        }

        // A failure here is reported but does not stop the rest of the load.
        try {
          Analytics.setUserProperty("subscription_powered", BooleanUtil.format(SettingsHolder.instance.getLicenseManager().hasSubscription()));
        } catch (Exception e) {
          ErrorReporter.report(e);
        }

        FacebookSdk.sdkInitialize(this.myApplication);
        AppEventsLogger.activateApp(this.myApplication);
        this.facebookLogger = AppEventsLogger.newLogger(this.myApplication);
        boolean isNativeCrashDevice;
        // Native bitmap decoding is turned off only for Motorola devices below Android 5
        // (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && "MOTOROLA".equalsIgnoreCase(Build.MANUFACTURER)) {
          isNativeCrashDevice = true;
        } else {
          isNativeCrashDevice = false;
        }

        Logger.info("isNativeCrashDevice=" + isNativeCrashDevice);
        BitmapLoader.useNative = !isNativeCrashDevice;
        // Fetch and subscribe come first, then the settings are applied at once, so current values
        // take effect even if no change event arrives.
        this.remoteConfig.fetch();
        this.remoteConfig.onChange.subscribe(this.weatherUpdateListener);
        this.applyWeatherSettings();
        if (SettingsHolder.isBillingSupported()) {
          // Guarded by the same check that created myCache in the constructor, so it is non-null
          // here.
          this.myCache.start();
        }

        this.startupHelper = new StartupHelper();
        this.startupHelper.start();
        SettingsHolder settingsHolder = SettingsHolder.instance;
        // Each license change is written back into the options via saveLicense.
        settingsHolder.getLicenseManager().onChange.add(new EventListener<Object>() {
          @Override
          public void onEvent(Object event) {
            AppHost.this.saveLicense();
          }
        });
        settingsHolder.getLicenseManager().start();
        WeatherManager.getInstance().onNewTask.add(this.workAddListener);
        LocationManager locationManager = this.model.getLocationManager();
        // finishListener calls updater.update(), so the updater is created before the options save
        // listener is subscribed below.
        this.updater = new Updater();
        this.syncHelper = new SyncHelper();
        this.syncHelper.start();
        Options.getRead().onChange.subscribe(this.optionsListener);
        Options.getRead().onSaveTaskLaunch.subscribe(this.saveTaskListener);
        locationManager.weather.getLoadTask().onStartSignal.add(this.startSignalListener);
        // Seeds the value that optionsListener compares against, so the first options change does
        // not reapply an unchanged language.
        this.lastLanguage = LocaleOptions.getLanguage();
        LanguageInfo languageInfo = this.platform.createLanguageInfo(this.myApplication, this.lastLanguage);
        locationManager.getInfoRepository().setLanguage(languageInfo);
        Logger.installVersionCode = GeneralOptions.getInstallVersionCode();
        boolean firstLaunch = false;
        // An install version code of -1 means none was stored yet, which is treated as the first
        // launch.
        if (Logger.installVersionCode == -1) {
          firstLaunch = true;
        }

        this.model.load();
        if (firstLaunch) {
          // An unknown current version (-1) is not stored, so the next launch still counts as a
          // first launch.
          if (versionCode != -1) {
            GeneralOptions.setInstallVersionCode(versionCode);
            LoadShowcaseTask.ourInstallVersionCode = versionCode;
          }

          this.resetOptions();
          Analytics.logEvent("host_first_launch", null);
        }

        // Logged as displayed only when notifications are enabled in options, shown in the status
        // bar, and allowed by the system.
        boolean displayed = false;
        if (NotificationOptions.isEnabled()) {
          if (NotificationOptions.isInStatusBar()) {
            if (NotificationManagerCompat.from(LibContext.getInstance().getContext()).areNotificationsEnabled()) {
              displayed = true;
            }
          }
        }

        Map<String, String> params = new HashMap<>();
        params.put("displayed", BooleanUtil.format(displayed));
        Analytics.logEvent("temperature_notification", params);
        locationManager.selectLocation("#home", true);
        // refreshWorkState uses this scheduler, so it is created before the WorkStateRefresher is
        // posted below.
        this.workScheduler = new WorkScheduler();
        SettingsHolder.init();
        this.model.start();
        this.appStats.start();
        if (RsFlags.isDebug) {
          this.initWeatherDebugger();
        }

        this.statsManager = new StatsManager();
        this.getWidgetManager().update();
        AppLib.getInstance().features = HostFeatures.create();
        this.notifier = new NotificationController(this.myApplication);
        // On restricted devices the notifier exists but is not started, rain checks fall back to a
        // scheduled worker, and temperature-change work is cancelled.
        if (!DeviceInfo.isRestricted) {
          this.notifier.start();
        }

        this.alarmController = new AlarmController();
        this.rainNotifier = new RainController(this.myApplication);
        if (DeviceInfo.isRestricted) {
          WeatherUpdateWorker.schedule(this.myApplication);
        } else {
          this.rainNotifier.start();
        }

        this.temperatureLeapNotifier = new TemperatureLeapController(this.myApplication);
        if (DeviceInfo.isRestricted) {
          WorkManager.getInstance(this.myApplication).cancelUniqueWork("temperature_change_check");
        } else {
          this.temperatureLeapNotifier.start();
        }

        // Posted to the main thread, so the work refresh runs after onLoad returns.
        LibContext.getInstance().getMainThread().post(new WorkStateRefresher(this));
        if (this.traceLoad) {
          Debug.stopMethodTracing();
        }

      }
    } else {
      throw new IllegalStateException(task.getError().toString());
    }
  }

  /**
   * Reads three remote config values and pushes them into the location manager, the server
   * settings and WeatherManager; it needs the model to be loaded.
   */
  private void applyWeatherSettings() {
    this.model.getLocationManager().setTransientWeatherRadius(this.remoteConfig.getLong("transient_weather_radius_meters"));
    ServerSettings.apply(this.remoteConfig.getServerSettings());
    WeatherManager.firstHomeProviderIsDefault = this.remoteConfig.getBoolean("first_home_weather_provider_is_default");
  }

  private OkHttpClient buildHttpClient() {
    // The internet permission is only checked on Android 5 (Lollipop) and below, and a missing
    // permission is reported, not thrown.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
      boolean hasInternetPermission;
      if (ContextCompat.checkSelfPermission(this.myApplication, "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
        hasInternetPermission = true;
      } else {
        hasInternetPermission = false;
      }

      Logger.infof("Host", "buildOkHttpClient: hasInternetPermission=%b", new Object[]{hasInternetPermission});
      if (!hasInternetPermission) {
        ErrorReporter.report(new IllegalStateException("Internet permission missing"));
      }
    }

    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> RsLog.info("OkHttp", message));
    // Debug logs full bodies, beta logs headers and other builds log nothing; with the current
    // defaults this is HEADERS.
    HttpLoggingInterceptor.Level level;
    if (RsFlags.isDebug) {
      level = HttpLoggingInterceptor.Level.BODY;
    } else if (RsFlags.isBeta) {
      level = HttpLoggingInterceptor.Level.HEADERS;
    } else {
      level = HttpLoggingInterceptor.Level.NONE;
    }

    logging.setLevel(level);
    builder.addInterceptor(new Interceptor() {
      // Captured when the client is built; outside debug, every request goes through logging at
      // the chosen level.
      public boolean debugEnabled = RsFlags.isDebug;
      private HttpLoggingInterceptor headersLogger = new HttpLoggingInterceptor();

      {
        headersLogger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
      }

      @Override
      public Response intercept(Interceptor.Chain chain) throws IOException {
        if (this.debugEnabled) {
          String url = chain.request().url().toString();
          // Sky mask uploads are logged with headers only
          if (url.startsWith("https://ml.skyapp.example/q_sky_mask") && !url.endsWith("done") && chain.request().method().equals("POST")) {
            return this.headersLogger.intercept(chain);
          }
          return logging.intercept(chain);
        }

        return logging.intercept(chain);
      }
    });
    long connectTimeout = Timeouts.connectTimeoutMs;
    TimeUnit unit = TimeUnit.MILLISECONDS;
    // All three timeouts are in milliseconds, taken from Timeouts.
    builder.connectTimeout(connectTimeout, unit).readTimeout(Timeouts.readTimeoutMs, unit).writeTimeout(Timeouts.writeTimeoutMs, unit);
    return builder.build();
  }

  /**
   * Returns the name of the first resource that fails, or null. The four drawables are checked in
   * order, and failedResource is updated before each one, so an exception blames the drawable
   * being loaded; for example, a throw on the second gives "ic_yowindow". A zero identifier for
   * the raw UI atlas gives "uiAtlas".
   */
  private String findFailedResource() {
    String failedResource = "settings";

    try {
      if (ContextCompat.getDrawable(myApplication, yo.app.R.drawable.ic_settings_grey600_24dp) == null) {
        return "settings";
      }
      failedResource = "ic_yowindow";
      if (ContextCompat.getDrawable(myApplication, yo.app.R.drawable.ic_yowindow) == null) {
        return "ic_yowindow";
      }
      failedResource = "weatherIcon";
      if (ContextCompat.getDrawable(myApplication, yo.app.R.drawable.weather_icons_color_large_01) == null) {
        return "weatherIcon";
      }
      failedResource = "temperatureIcon";
      if (ContextCompat.getDrawable(myApplication, yo.app.R.drawable.t0) == null) {
        return "temperatureIcon";
      }
    } catch (Exception e) {
      return failedResource;
    }

    if (this.getContext().getResources().getIdentifier("xhdpi_ui_bin", "raw", this.getContext().getPackageName()) == 0) {
      return "uiAtlas";
    }
    return null;
  }

  private void initWeatherDebugger() {
    this.createWeatherDebugger();
  }

  // Sanity check of NaN handling
  private Exception checkFloatSupport() {
    if (!Float.isNaN(Float.NaN)) {
      return new RuntimeException("NaN test failed");
    }

    return null;
  }

  private void createWeatherDebugger() {
    this.weatherDebugger = new WeatherDebugger();
  }

  /**
   * The service should run only when the device is not restricted, notifications are enabled and
   * no resource failed. Below Lollipop it must also be in the status bar. It is started or stopped
   * only on a change, and statusSignal fires then.
   */
  private void updateNotificationService() {
    boolean running;
    if (!DeviceInfo.isRestricted && NotificationOptions.isEnabled() && LibContext.failedResources == null) {
      running = true;
    } else {
      running = false;
    }

    int sdk = Build.VERSION.SDK_INT;
    if (sdk < Build.VERSION_CODES.LOLLIPOP && (!running || !NotificationOptions.isInStatusBar())) {
      running = false;
    }

    if (this.foregroundServiceRunning != running) {
      this.foregroundServiceRunning = running;
      Context context = this.myApplication;
      Intent intent = new Intent(context, OngoingNotificationService.class);
      if (running) {
        // Android 8 (O) and above require startForegroundService for a service started in the
        // background.
        if (sdk >= Build.VERSION_CODES.O) {
          context.startForegroundService(intent);
        } else {
          context.startService(intent);
        }
      } else {
        context.stopService(intent);
      }

      this.statusSignal.dispatch(null);
    }
  }

  /**
   * Starts the model load if needed and returns the task, without a callback.
   */
  public HostLoadTask getModelTask() {
    return this.loadModel(null);
  }

  /**
   * Must run on the main thread. The task is created and started once; onReady runs at once if the
   * task has finished, otherwise once when it finishes. A null onReady only triggers loading.
   */
  public HostLoadTask loadModel(Callback onReady) {
    ThreadCheck.assertMainThread();
    if (this.myModelTask == null) {
      this.myModelTask = new HostLoadTask();
      this.myModelTask.onFinishCallback = event -> this.onModelFinished(event);
      this.myModelTask.start();
    }

    if (this.myModelTask.isFinished()) {
      if (onReady != null) {
        onReady.run();
      }
    } else {
      if (onReady != null) {
        this.myModelTask.onFinishSignal.once(event -> onReady.run());
      }

      if (!this.myModelTask.isStarted()) {
        this.myModelTask.start();
      }
    }

    return this.myModelTask;
  }

  public void postWhenReady(Function0<Unit> callback) {
    // The callback is wrapped in a WorkFinishedRunner and posted to the main thread rather than
    // run in place.
    LibContext.getInstance().getMainThread().post(new WorkFinishedRunner(this, callback));
  }

  public LifecycleCallbacks getLifecycleCallbacks() {
    return this.lifecycleCallbacks;
  }

  /**
   * activeCountSignal fires only on the 1→0 step; for example, decrementing from 2 leaves 1 and
   * dispatches nothing.
   */
  public void decrementVisible(boolean updateTime) {
    if (updateTime) {
      this.lastUpdateTime = TimeUtil.now();
    }

    --this.visibleCount;
    if (this.visibleCount == 0) {
      this.activeCountSignal.dispatch(null);
    }

  }

  public AlarmController getAlarmController() {
    return this.alarmController;
  }

  public void incrementVisible() {
    ++this.visibleCount;
    // Fires only on the 0→1 step, so opening a second visible screen sends no signal.
    if (this.visibleCount == 1) {
      this.activeCountSignal.dispatch(null);
    }

  }

  public ActivityTracker getActivityTracker() {
    return this.activityTracker;
  }

  /**
   * Only clears the flag; nothing else reacts to it here.
   */
  public void unpause() {
    if (!this.paused) {
    } else {
      this.paused = false;
    }
  }

  public BillingController getCache() {
    return this.myCache;
  }

  /**
   * Only sets the flag; nothing else reacts to it here.
   */
  public void pause() {
    if (this.paused) {
    } else {
      this.paused = true;
    }
  }

  public Context getContext() {
    return this.myApplication;
  }

  public WorkScheduler getWorkScheduler() {
    return this.workScheduler;
  }

  public AppStats getAppStats() {
    return this.appStats;
  }

  public ConfigurationHandler getConfigurationHandler() {
    return this.myConfigurationHandler;
  }

  public HostModel getModel() {
    return this.model;
  }

  public RainController getRainNotifier() {
    return this.rainNotifier;
  }

  public Unit callRefreshWorkState() {
    this.refreshWorkState();
    return null;
  }

  public Unit callRunWhenWorkFinished(Function0 callback) {
    this.runWhenWorkFinished(callback);
    return null;
  }

  public boolean isForegroundServiceRunning() {
    return this.foregroundServiceRunning;
  }

  public boolean isVisible() {
    int count = this.visibleCount;
    boolean visible = true;
    if (count == 0) {
      visible = false;
    }

    return visible;
  }

  public boolean isPaused() {
    return this.paused;
  }

  public long getLastUpdateTime() {
    return this.lastUpdateTime;
  }

  public RemoteConfig getRemoteConfig() {
    return this.remoteConfig;
  }

  public TemperatureLeapController getTemperatureLeapNotifier() {
    return this.temperatureLeapNotifier;
  }

  public WidgetManager getWidgetManager() {
    // Created on first use, so the first caller, such as onLoad, builds it.
    if (this.widgetManager == null) {
      this.widgetManager = new WidgetManager(this.myApplication);
    }

    return this.widgetManager;
  }

  public StatsManager getStatsManager() {
    return this.statsManager;
  }

  /**
   * The model can be assigned only once; a second call throws.
   */
  public void setModel(HostModel model) {
    if (this.model == null) {
      this.model = model;
    } else {
      throw new IllegalStateException("myModel is already assigned");
    }
  }

  /**
   * False both before loadModel has created a task and while that task is still running.
   */
  public boolean isModelFinished() {
    HostLoadTask task = this.myModelTask;
    boolean isModelFinished = true;
    if (task == null || !task.isFinished()) {
      isModelFinished = false;
    }

    return isModelFinished;
  }

  private void initPlaceholder() {
  }

  /**
   * The configuration handler receives every change, but orientation listeners are called only
   * when the orientation differs from the stored one.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    this.myConfigurationHandler.onConfigurationChanged(newConfig);
    int newOrientation = newConfig.orientation;
    if (newOrientation != this.orientation) {
      this.orientation = newOrientation;
      Iterator<OrientationListener> iterator = this.orientationListeners.iterator();

      while(iterator.hasNext()) {
        OrientationListener orientationListener = iterator.next();
        int currentOrientation = newConfig.orientation;
        boolean isPortrait;
        // Landscape and undefined both report false.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          isPortrait = true;
        } else {
          isPortrait = false;
        }

        orientationListener.onOrientationChanged(isPortrait);
      }
    }

  }

  public void removeOrientationListener(OrientationListener orientationListener) {
    this.orientationListeners.remove(orientationListener);
  }

  public void addOrientationListener(OrientationListener orientationListener) {
    // Listeners are kept in a HashSet, so adding the same listener twice registers it once.
    this.orientationListeners.add(orientationListener);
  }

  /**
   * Weather load tasks join the work watcher when they start; it is subscribed in onLoad after the
   * watcher exists.
   */
  private EventListener<Event> startSignalListener = new EventListener<Event>() {
    @Override
    public void onEvent(Event event) {
      Task task = ((TaskEvent) event).getTask();
      AppHost.this.myWorkWatcher.add(task);
    }
  };

  private WorkScheduler workScheduler;
  private StartupHelper startupHelper;
  private ActivityTracker activityTracker;
  /**
   * Number of currently visible screens, changed through incrementVisible and decrementVisible;
   * zero means not visible.
   */
  private int visibleCount = 0;
  private long lastUpdateTime = 0L;
  private WidgetManager widgetManager;
  private boolean isScreenOn;
  private HostModel model;
  private StatsManager statsManager;
  private Timer timer;
  /**
   * Exposes the host model as a Loadable: it counts as loaded once the load task has finished, and
   * loading goes through loadModel.
   */
  public Loadable modelProvider = new Loadable() {
    @Override
    public boolean isLoaded() {
      return AppHost.getInstance().isModelFinished();
    }

    @Override
    public void load(Callback callback) {
      AppHost.getInstance().loadModel(callback);
    }
  };

  private NotificationController notifier;
  private Updater updater;
  private boolean paused = false;
  private boolean foregroundServiceRunning = false;
  private SyncHelper syncHelper;
  private LifecycleCallbacks lifecycleCallbacks;

  private RainController rainNotifier;

  private AlarmController alarmController;

  private TemperatureLeapController temperatureLeapNotifier;
  /**
   * Set by field initializers, which run before the constructor body, so the dispatchers, storage
   * and language info can be created from the factory during construction.
   */
  public HostFactory platform = new HostFactory();
  public DataProvider dataProvider = new DataProvider();
  public Signal statusSignal = new Signal<>();
  public Signal activeCountSignal = new Signal<>();
  public Signal screenOnSignal = new Signal<>();
  public Signal screenOffSignal = new Signal<>();

  /**
   * Also set before the constructor body, which uses it to create myLogger.
   */
  public LoggerFactory loggerFactory = new LoggerFactory();

  /**
   * Called once per listener on a real orientation change, with true only for portrait.
   */
  public interface OrientationListener {
    void onOrientationChanged(boolean isPortrait);
  }

  /** The app's live wallpaper runs; this build holds no live wallpaper. */
  public boolean isWallpaperRunning() {
    return false;
  }
}
