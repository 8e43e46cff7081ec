/*
 * Hosts a Unity fragment and connects it with NFC scanning, analytics and custom actions. onCreate
 * picks a raw JSON config by environment and parses it, using empty values if parsing fails. It
 * then sends an InitialLoad to the fragment and registers the activity as delegate for both
 * UnityListener and NFCSessionManager. Messages from Unity are dispatched by type in
 * processMessageFromUnity. NFC read and write requests store their correlation id in
 * currentOperationID, and the manager's callbacks send the result back with that id and then clear
 * it.
 */
package com.talbeza.upr_unity.minions

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.talbeza.upr_unity.databinding.ActivityUnityBinding

class UnityActivity : AppCompatActivity(), UnityListener.Delegate, NFCSessionManager.Delegate {

    private lateinit var binding: ActivityUnityBinding
    /**
     * Created in onCreate; onPause uses it, so it must not run before onCreate has set it.
     */
    lateinit var nfcManager: NFCSessionManager
    private val nfcHandler = NFCHandler()
    private val analyticHandler = AnalyticHandler()
    private val customActionHandler = CustomActionHandler()
    /**
     * Read from the intent on every access, defaulting to "development"; it picks the config
     * resource, so "Staging" leads to "initial_load_staging".
     */
    private val environment: String
        get() {
            return intent.getStringExtra("environment")
                ?: "development"
        }

    private val universalId: String
        get() {
            return intent.getStringExtra("universalId")
                ?: ""
        }

    /**
     * Correlation id of the one pending NFC operation. Only one id is held, so a newer read or
     * write request replaces an older one's id before that result arrives.
     */
    private var currentOperationID: String? = null

    private lateinit var unityBridge: UnityFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityUnityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered before the fragment is added, so the activity is already the delegate when
        // Unity starts.
        UnityListener.delegate = this

        nfcManager = NFCSessionManager(this, this, binding.unityLayout, binding.nfcDialogContainer)
        // Set once for the whole session; the read and write success texts are set again for each
        // request from Unity.
        nfcManager.setCustomMessages(
            notSupported = "This blaster is not supported",
            readOnly = "This blaster is only readable",
            noTag = "No available blaster",
            multipleTags = "Cannot write to more than one blaster",
            readError = "No loot data"
        )

        unityBridge = UnityFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction
            .add(binding.unityLayout.id, unityBridge)
            .commit()

        // Lowercased because Android raw resource names are lowercase, e.g. environment
        // "Production" gives "initial_load_production".
        val configName = "initial_load_${environment}".lowercase()
        val localGameConfig = getLocalGameConfig(configName)

        // A null parse result is replaced by a config of empty strings, an empty override array
        // and GPS off, so startup continues without valid JSON.
        val playhubConfig = GsonObject.fromJson(localGameConfig, PlayhubConfig::class.java)
            ?: PlayhubConfig(
                persistence = PersistenceConfig(dataFile = ""),
                ipb = IPBConfig(
                    authToken = "",
                    baseURL = "",
                    park = "",
                    resort = "",
                    land = "",
                    publisherPrefix = ""
                ),
                gameAssets = CDNAssetManifest(
                    assetSource = "",
                    default = "",
                    override = arrayOf()
                ),
                universalApi = UniversalAPIConfig("", "", ""),
                leaderboard = LeaderboardConfig("", "", ""),
                hardwareAccess = HardwareAccessConfig(GPS = false)
            )

        // scene is declared further down but is set when the object is constructed, so it already
        // holds "P331" here.
        val initialLoad = InitialLoad(
            playhubConfig = playhubConfig,
            sceneName = scene,
            universalId = universalId
        )

        // onCreate already runs on the UI thread, so this call runs right away rather than being
        // queued.
        runOnUiThread{ unityBridge.initialLoad(initialLoad) }

        // On back press, Unity is quit, the fragment removed and the activity finished, in that
        // order.
        onBackPressedDispatcher.addCallback(this, object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                runOnUiThread{ unityBridge.quitUnity() }

                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(unityBridge).commit()

                finish()
            }
        })
    }

    private var scene: String = "P331"
    /**
     * Holds the IDs sent in the most recent SyncWithHost, or an empty array if the intent had
     * none.
     */
    private var currentIDs = arrayOf<String>()
    /**
     * Runs when Unity reports the game loaded. It sends SyncWithHost with the intent's
     * "currentIDs" and "resetData" extras. A missing ID array is sent as an empty one, and a
     * missing flag as false.
     */
    private fun onGameLoaded()
    {
        val resetData = intent.getBooleanExtra("resetData", false)
        val currentIds = intent.getStringArrayExtra("currentIDs")
        if (currentIds != null) {
            currentIDs = currentIds
            val payload = PlayersInAccount(playerIDs = currentIds, resetData = resetData).toJson()
            val message = NativeMessage(
                NativeActionIdentifiers.SyncWithHost.id,
                payload,
                null,
                null
            )
            runOnUiThread{
                unityBridge.sendMessage(message)
            }
        }
        else
        {
            currentIDs = arrayOf()
            val payload = PlayersInAccount(playerIDs = arrayOf(), resetData = resetData).toJson()
            val message = NativeMessage(
                NativeActionIdentifiers.SyncWithHost.id,
                payload,
                null,
                null
            )
            runOnUiThread{
                unityBridge.sendMessage(message)
            }
        }
    }

    /**
     * Looks up a raw resource by name and reads all of it as text; use closes the reader. If no
     * resource has that name, getIdentifier returns 0 and openRawResource throws.
     */
    @SuppressLint("DiscouragedApi")
    fun getLocalGameConfig(resourceFile: String): String {
        val resId: Int = applicationContext.resources.getIdentifier(resourceFile, "raw", applicationContext.packageName);
        val stream = applicationContext.resources.openRawResource(resId)
        return stream.bufferedReader().use { it.readText() }
    }

    override fun onNFCSessionStarted() {
        nfcHandler.onNFCSessionStarted()
    }

    override fun onNFCSessionStopped() {
        nfcHandler.onNFCSessionStopped()
    }

    /**
     * A timeout is reported to Unity as an NFCTimeout with Error status, carrying the pending
     * correlation id.
     */
    override fun onNFCSessionTimeout() {
        // Built before posting so the current correlation id is captured
        val message = NativeMessage(
            NativeActionIdentifiers.NFCTimeout.id,
            payload = null,
            correlationId = currentOperationID,
            status = NativeActionStatus.Error.id
        )
        runOnUiThread {
            unityBridge.sendMessage(message)
        }
        // Cleared only after the message is built, so the reply still carries the id.
        currentOperationID = null
    }

    override fun onPause() {
        // The scan is stopped only when the activity is finishing; a pause for any other reason
        // leaves it to the manager.
        if (isFinishing) nfcManager.stopNFCScan()
        super.onPause()
    }

    /**
     * On success the tags become the payload, with null sent as an empty array. On failure no
     * payload is sent and the status is Error. In both cases the reply carries the pending
     * correlation id.
     */
    override fun onReadResult(success: Boolean, tags: Array<String>?) {
        if (success)
        {
            val payload = NFCPayloadData(payloads = tags ?: arrayOf()).toJson()
            val message = NativeMessage(
                NativeActionIdentifiers.NFCReadResult.id,
                payload = payload,
                correlationId = currentOperationID,
                status = NativeActionStatus.Success.id
            )
            runOnUiThread {
                unityBridge.sendMessage(message)
            }
        }
        else
        {
            val message = NativeMessage(
                NativeActionIdentifiers.NFCReadResult.id,
                payload = null,
                correlationId = currentOperationID,
                status = NativeActionStatus.Error.id
            )
            runOnUiThread {
                unityBridge.sendMessage(message)
            }
        }

        // Clearing the id marks that no operation is pending, so a later late callback carries
        // null.
        currentOperationID = null
    }

    /**
     * Only success or failure is reported; a write result never carries a payload.
     */
    override fun onWriteResult(success: Boolean) {

        val message = NativeMessage(
            NativeActionIdentifiers.NFCWriteResult.id,
            payload = null,
            correlationId = currentOperationID,
            status = if (success) NativeActionStatus.Success.id else NativeActionStatus.Error.id
        )
        runOnUiThread {
            unityBridge.sendMessage(message)
        }

        currentOperationID = null
    }

    /**
     * Parses the JSON and dispatches by type, sending any type not listed here to
     * customActionHandler.
     */
    override fun processMessageFromUnity(message: String) {
        // An unparseable message is treated as a quit.
        val unityMessage = GsonObject.fromJson(message, UnityMessage::class.java)
            ?: UnityMessage(
                type = UnityActionIdentifiers.QuitUnity.id
            )

        when (unityMessage.type) {

            // Unlike back press, this quits Unity and removes the fragment but does not finish the
            // activity; OpenSettings does the same.
            UnityActionIdentifiers.QuitUnity.id -> {
                runOnUiThread{ unityBridge.quitUnity() }

                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(unityBridge).commit()
            }

            UnityActionIdentifiers.NFCRead.id -> {
                val payload = unityMessage.payload
                // A read with no payload is ignored: no scan starts and Unity gets no reply.
                if (payload == null) return

                // An unparseable NFCData falls back to empty strings, so the alert and success
                // texts are empty.
                val nfcData = GsonObject.fromJson(payload, NFCData::class.java) ?: NFCData("", "", "")

                nfcManager.setCustomMessages(
                    readSuccess = nfcData.successMessage
                )

                // Set before the read starts so the result callbacks can tag their replies with
                // it.
                currentOperationID = unityMessage.correlationId

                // A read that cannot start is printed and answered with an error result.
                try {
                    nfcManager.read(message = nfcData.alertMessage)
                } catch (e: Exception) {
                    println(e.localizedMessage)
                    // Sends an Error read result and clears the pending id, just as a failed scan
                    // would.
                    onReadResult(false, null)
                }
            }

            UnityActionIdentifiers.NFCWrite.id -> {
                val payload = unityMessage.payload ?: return

                val nfcData = GsonObject.fromJson(payload, NFCData::class.java) ?: NFCData("", "", "")

                nfcManager.setCustomMessages(
                    writeSuccess = nfcData.successMessage
                )

                val tagData = nfcData.tagData
                // Without tagData nothing is written, no reply is sent, and currentOperationID
                // keeps its earlier value.
                if (tagData != null) {
                    currentOperationID = unityMessage.correlationId

                    try {
                        nfcManager.write(data = arrayOf(tagData), message = nfcData.alertMessage)
                    } catch (e: Exception) {
                        println(e.localizedMessage)
                        onWriteResult(false)
                    }
                }
            }

            UnityActionIdentifiers.OpenSettings.id -> {
                runOnUiThread{ unityBridge.quitUnity() }

                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(unityBridge).commit()
            }

            // The add-player payload is only printed; nothing else is done with it.
            UnityActionIdentifiers.AddPlayer.id -> {
                val payload = unityMessage.payload
                if (payload == null) return

                println(payload)
            }

            // The remove-player payload is likewise only printed.
            UnityActionIdentifiers.RemovePlayer.id -> {
                val payload = unityMessage.payload
                if (payload == null) return

                println(payload)
            }

            UnityActionIdentifiers.OnGameLoaded.id -> {
                onGameLoaded()
            }

            UnityActionIdentifiers.AnalyticEvent.id -> {
                val payload = unityMessage.payload
                if (payload == null) return

                // An unparseable event is replaced by empty strings and 1 and still passed on to
                // the handler.
                val analyticEvent = GsonObject.fromJson(payload, AnalyticEvent::class.java) ?: AnalyticEvent("", "", "", 1)
                analyticHandler.handleAnalyticEvent(analyticEvent)
            }

            else -> {
                // Receives the whole parsed message, including its payload and correlation id.
                customActionHandler.handleCustomAction(unityMessage)
            }
        }
    }
}
