/*
 * EventHub is a process-wide singleton module that builds and owns the event-collection clients.
 * onCreate opens a local profile store, restores the last IGG id and, on the event-collection
 * executor, builds a default client that only has a flush trigger. A
 * "primary_app_config_notification" stores the config metadata and client IP, then calls
 * initialize(), which builds Kinesis-backed game and SDK clients whose mode, limits, filters and
 * triggers come from that stored metadata. Game-id changes, IGG-id changes and buffer purges are
 * passed to those two clients on the same executor. onCreate must run with a context before the
 * notification arrives, or nothing is stored or read.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.bean.IGGPrimaryAppConfig
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.AWSGameKinesisStream
import com.syvitia.sdk.eventcollection.internal.AWSSDKKinesisStream
import com.syvitia.sdk.eventcollection.internal.IGGEventCollectionDefaultCompatProxy
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.DeviceEventTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.FlushingCycleTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.sdk.eventcollection.internal.trigger.VolumeTrigger
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor
import com.syvitia.sdk.notification.IGGNotification
import com.syvitia.sdk.notification.IGGNotificationCenter
import com.syvitia.sdk.utils.modules.Module
import com.syvitia.sdk.utils.modules.PathModule
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

class EventHub : IGGNotificationCenter.Observer, Module {
    companion object {

        /**
         * Synchronized on the companion, so concurrent first calls create only one EventHub. The
         * instance is never cleared, and reset() leaves it in place.
         */
        @Synchronized
        fun sharedInstance(): EventHub {
            if (instance == null) {
                instance = EventHub()
            }
            return instance!!
        }

        private const val TAG = "EventHub"
        private var instance: EventHub? = null

        private const val KEY_CONFIG = "config"

        private const val KEY_IGG_ID = "igg_id"

    }

    /**
     * Replaced on every successful initialize(). It is null until then and after reset().
     */
    var gameClient: EventHubClient? = null
        private set

    var internalClient: EventHubClient? = null
        private set


    /**
     * Built only in onCreate. A reset() during initialize() sets it to null, and it is not rebuilt
     * there.
     */
    var defaultClient: DefaultEventHubClient? = null
        private set

    /**
     * Taken from the primary app config before initialize(). Only clients created after that see
     * it; the default client always gets an empty IP.
     */
    private var ip: String? = null

    private var gameId: String? = null

    /**
     * Empty until onCreate runs with a context. It is used when the metadata is verified and
     * parsed, and is passed to every client.
     */
    private var gameVersionName = ""

    private var mode = EventCollectionConfig.Mode.Normal

    /**
     * The three limit configs are filled by setEventCollectionConfig and read when clients,
     * triggers and filters are created. While they are null, those objects get null limits.
     */
    var gameEventLimitConfig: EventLimitConfig? = null

    var sdkEventLimitConfig: EventLimitConfig? = null

    var iggIdEventLimitConfig: EventLimitWithIGGIDConfig? = null


    /**
     * Each trigger, filter and packet provider gets the proxy at creation. A later setProxy only
     * affects clients built afterwards.
     */
    private var proxy: IGGEventCollectionCompatProxy = IGGEventCollectionDefaultCompatProxy()

    private var IGGId: String? = null

    /**
     * Null until onCreate gets a non-null context. Until then getData returns null, writeData does
     * nothing and IGG ids are not persisted.
     */
    private var localStorage: LocalStorage? = null


    /**
     * Clears config and clients only; ip, gameId, IGGId, proxy and storage survive. initialize()
     * then rebuilds the game and SDK clients, but not the default one.
     */
    fun reset() {
        mode = EventCollectionConfig.Mode.Normal
        gameEventLimitConfig = null
        sdkEventLimitConfig = null
        iggIdEventLimitConfig = null
        internalClient = null
        gameClient = null
        defaultClient = null
    }

    fun setProxy(proxy: IGGEventCollectionCompatProxy) {
        this.proxy = proxy
    }


    override fun onCreate(context: Context?) {
        LogUtils.i(TAG,"onCreate")
        // Registered even when context is null, so a config can arrive while storage is still
        // missing.
        IGGNotificationCenter.sharedInstance().addObserver("primary_app_config_notification", this)
        context?.let {
            //read data
            localStorage = LocalStorage(context, "event_collection.profile")
            IGGId = localStorage?.readString(KEY_IGG_ID)
            this.gameVersionName = DeviceUtil.getAppVersionName(context)
            // Unlike createEventHubClient, the default client has no device, volume or cycle
            // trigger, only a flush trigger.
            val mUploadingTrigger = UploadingTrigger()
            mUploadingTrigger.addTrigger(FlushTrigger())
            // Because construction is queued, defaultClient can still be null for a while after
            // onCreate returns.
            EventCollectionExcutor.instance().execute(object : Runnable {
                override fun run() {
                    // stream service and filters keep their defaults
                    defaultClient =  DefaultEventHubClient(
                        uploadingTrigger = mUploadingTrigger,
                        contextProvider = EventPacketContextProvider(
                            proxy
                        ), ip = "", gameVersionName = gameVersionName)
                    defaultClient?.onEventHubInit()
                }
            })
        }
    }

    override fun processAsync() {

    }

    override fun onDestroy() {
        IGGNotificationCenter.sharedInstance().removeObserver("primary_app_config_notification",this)
    }

    override fun onInitSDKFinish() {

    }

    override fun onNotification(notification: IGGNotification?) {
        LogUtils.i(TAG,"onNotification")
        notification?.let {
            // The notification payload is cast directly to IGGPrimaryAppConfig. A null
            // notification is ignored.
            processAppConfig(it.`object` as IGGPrimaryAppConfig)
        }

    }

    /**
     * The order matters: metadata is written first because initialize() reads it back through
     * getData, and ip is set first so the new clients get it.
     */
    private fun processAppConfig(primaryConfig:IGGPrimaryAppConfig) {
        writeData(primaryConfig.metaData)
        this.ip = primaryConfig.clientIP
        initialize()
    }

    @Synchronized
    fun initialize(){
        LogUtils.i(TAG,"initialize")
        val config = generateConfig()
        if (null == config) {
            LogUtils.e(TAG,"AWSKinesisStreamConfig is null, Appconfig loaded?")
            return
        }

        // Both streams are derived from the same verified config: one for game events, one for SDK
        // events.
        val gameStream = AWSGameKinesisStream(config.generateGameStreamConfig())
        val sdkClient = AWSSDKKinesisStream(config.generateSdkStreamConfig())
        val metaData = getData()

        // Reset and config load happen before the clients are created below, so the new clients
        // pick up the fresh mode and limits.
        if (!TextUtils.isEmpty(metaData)) {
            this.reset()
            setEventCollectionConfig(EventCollectionConfig.create(metaData, this.gameVersionName))
        }

        gameClient(gameStream)
        internalClient(sdkClient)

        LogUtils.d(TAG,"EventHub flush at initialization.")
        // Queued on the executor, so the client references are read when the task runs, not when
        // it is queued.
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                gameClient?.onEventHubInit()
                internalClient?.onEventHubInit()
            }

        })

    }

    @Synchronized
    @Throws(Throwable::class)
    fun generateConfig(): AWSKinesisStreamConfig? {
        val metaData = getData()

        if (metaData != null && AWSKinesisStreamConfig.verifyEventCollection(metaData, this.gameVersionName)) {
            return AWSKinesisStreamConfig.create(metaData)
        }
        return null
    }

    @Synchronized
    fun gameClient(streamService: IStreamService): EventHubClient? {
        gameClient = createEventHubClient(
            streamService,
            EventHubClientType.GAME,
            PathModule.getInstance().cacheRootDir + "/EventCollection/game/KinesisRecorder",
            gameEventLimitConfig
        )
        return gameClient
    }

    @Synchronized
    fun internalClient(streamService: IStreamService): EventHubClient? {
        internalClient = createEventHubClient(
            streamService,
            EventHubClientType.SDK,
            PathModule.getInstance().cacheRootDir + "/EventCollection/sdk/KinesisRecorder",
            sdkEventLimitConfig
        )
        return internalClient
    }


    override fun onGameIdChange(oldGameId: String?, newGameId: String?) {
        LogUtils.i(TAG,"onGameIdChanged:" + newGameId + ", current gameId:" + gameId)
        // gameId is read and written only inside the task, so the log above can show an older
        // value. The first id seen is only recorded. Clients hear of a change only when an earlier
        // id exists and the new one is different and non-null. A null newGameId still overwrites
        // gameId.
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                if (null != gameId   && !newGameId.equals(gameId) && newGameId != null) {
                    gameClient?.onGameIdChanged(gameId, newGameId)
                    internalClient?.onGameIdChanged(gameId, newGameId)
                }
                gameId = newGameId
            }

        })
    }

    override fun onIGGIdChange(oldIggId: String?, newIggId: String?) {
        LogUtils.i(TAG,"onIGGIdChanged:" + newIggId + ", current iggid:" + IGGId)

        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                // A null newIggId equals a null IGGId, so nothing happens then. A change to null
                // is stored but not passed to the clients. The id is persisted so a restart
                // compares against the last known value.
                if (!newIggId.equals(IGGId)) {
                    newIggId?.let {
                        gameClient?.onIGGIdChanged(IGGId, newIggId)
                        internalClient?.onIGGIdChanged(IGGId, newIggId)
                    }

                    localStorage?.writeString(KEY_IGG_ID, newIggId)
                }

                IGGId = newIggId
            }

        })
    }

    /**
     * @param streamService
     * @param type       client type
     * @param cacheDir   recorder cache directory
     * @param kvLimitConfig eventLimit rules
     * @return client
     */
    private fun createEventHubClient(
        streamService: IStreamService,
        type: EventHubClientType?,
        cacheDir: String,
        kvLimitConfig: EventLimitConfig?
    ): EventHubClient? {
        // Every client gets the same trigger set in a fixed order: device event, volume and
        // flushing cycle. Volume and cycle both get the per-type limits and the IGG-id limits.
        var client: EventHubClient? = null
        val uploadingTrigger = UploadingTrigger()
        val deviceEventTrigger = DeviceEventTrigger()
        uploadingTrigger.addTrigger(deviceEventTrigger)
        // Requires the SDK application to be set before any client is built.
        val context = IGGSDKFundamental.sharedInstance().application as Context
        val volumeTrigger = VolumeTrigger(
            context,
            type,
            cacheDir,
            proxy,
            kvLimitConfig,
            iggIdEventLimitConfig
        )
        uploadingTrigger.addTrigger(volumeTrigger)

        uploadingTrigger.addTrigger(
            FlushingCycleTrigger(
                context,
                type,
                proxy, kvLimitConfig,
                iggIdEventLimitConfig
            )
        )

        // Enum constants are singletons, so identity comparison works. A null or SDK type goes to
        // the else branch.
        if (EventHubClientType.GAME === type) {
            // Both branches build the same level and name filters; only the concrete client class
            // differs.
            val eventFilters = ArrayList<EventFilter>()
            eventFilters.add(EventLevelFilter(proxy, kvLimitConfig, iggIdEventLimitConfig))
            eventFilters.add(EventNameFilter(proxy, kvLimitConfig, iggIdEventLimitConfig))
            client = GameEventHubClient(
                mode,
                streamService,
                uploadingTrigger,
                eventFilters,
                EventPacketContextProvider(proxy),
                ip,
                gameVersionName
            )
        } else {
            val eventFilters = ArrayList<EventFilter>()
            eventFilters.add(EventLevelFilter(proxy, kvLimitConfig, iggIdEventLimitConfig))
            eventFilters.add(EventNameFilter(proxy, kvLimitConfig, iggIdEventLimitConfig))
            client = SDKEventHubClient(
                mode,
                streamService,
                uploadingTrigger,
                eventFilters,
                EventPacketContextProvider(proxy),
                ip,
                gameVersionName
            )
        }

        return client
    }

    /**
     * A null config leaves every field untouched. Otherwise three new limit objects are created on
     * each call, and the IGG-id one also carries the list of IGG ids it applies to.
     */
    protected fun setEventCollectionConfig(eventCollectionConfig: EventCollectionConfig?) {
        if (null == eventCollectionConfig) {
            return
        }
        this.mode = eventCollectionConfig.mode

        sdkEventLimitConfig = EventLimitConfig("sdk")
        sdkEventLimitConfig?.maxRecordCount = eventCollectionConfig.sdkMaxRecordCount
        sdkEventLimitConfig?.maxCacheSize = eventCollectionConfig.sdkMaxCacheSize
        sdkEventLimitConfig?.sendInternal = eventCollectionConfig.sdkSendInternal
        sdkEventLimitConfig?.eventLevel = eventCollectionConfig.sdkEventLevel
        sdkEventLimitConfig?.eventNameFilters = eventCollectionConfig.sdkEventNameFilters

        gameEventLimitConfig = EventLimitConfig("game")
        gameEventLimitConfig?.maxRecordCount = eventCollectionConfig.gameMaxRecordCount
        gameEventLimitConfig?.maxCacheSize = eventCollectionConfig.gameMaxCacheSize
        gameEventLimitConfig?.sendInternal = eventCollectionConfig.gameSendInternal
        gameEventLimitConfig?.eventLevel = eventCollectionConfig.gameEventLevel
        gameEventLimitConfig?.eventNameFilters = eventCollectionConfig.gameEventNameFilters

        iggIdEventLimitConfig = EventLimitWithIGGIDConfig("IGGID")
        iggIdEventLimitConfig?.maxRecordCount = eventCollectionConfig.currentIGGIDMaxRecordCount
        iggIdEventLimitConfig?.maxCacheSize = eventCollectionConfig.currentIGGIDMaxCacheSize
        iggIdEventLimitConfig?.sendInternal = eventCollectionConfig.currentIGGIDSendInternal
        iggIdEventLimitConfig?.eventLevel = eventCollectionConfig.currentIGGIDEventLevel
        iggIdEventLimitConfig?.eventNameFilters = eventCollectionConfig.currentIGGIDEventNameFilters
        iggIdEventLimitConfig?.IGGIDs = eventCollectionConfig.currentIGGIDs

        LogUtils.i(TAG,"ip:$ip")
        LogUtils.i(TAG,"mode:$mode")
        LogUtils.i(TAG,"limit:$sdkEventLimitConfig")
        LogUtils.i(TAG,"limit:$gameEventLimitConfig")
        LogUtils.i(TAG,"limit:$iggIdEventLimitConfig")
    }

    private fun writeData(metaData: String?) {
        // Null metadata keeps the previously stored config.
        metaData?.let { localStorage?.writeString(KEY_CONFIG, it) }
    }

    fun getData(): String? {
        // Reads whatever config was last written, which may come from an earlier run.
        return localStorage?.readString(KEY_CONFIG)
    }


    fun purgeBuffer() {
        // Queued on the executor like the other client calls. Missing clients are skipped, and the
        // default client is never purged here.
        EventCollectionExcutor.instance().execute(object : Runnable {
            override fun run() {
                gameClient?.purgeBuffer()
                internalClient?.purgeBuffer()
            }

        })
    }

}
