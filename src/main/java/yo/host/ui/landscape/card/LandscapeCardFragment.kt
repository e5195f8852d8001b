/*
 * Shows one landscape's card as a single RecyclerView whose ConcatAdapter stacks a header, the
 * comments, a footer and placeholder rows. The header is bound later than the view is created, and
 * only then does onHeaderViewBound wire the toolbar, cover, property switches, sign-in buttons,
 * location binding, server info and comment editor. The getters that read views from the header
 * throw until that bind has happened. Menu items lead to EditLandscapeController requests, to
 * deletion or to a share that may first wait for the cover or the manifest, with sharePending as
 * the state these callbacks share. Every exit goes through finishWithCode, which returns the
 * fragment's own arguments plus extras as the activity result.
 */
package yo.host.ui.landscape.card

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import lib.core.LibContext as AppContext
import lib.android.DeviceInfo
import rs.lib.mp.Logger
import lib.android.ui.view.FragmentUtils
import lib.android.ui.view.util.ViewUtil as ViewUtils
import rs.lib.mp.ErrorReporter
import rs.lib.mp.Platform
import rs.lib.mp.RsFlags
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventListeners.create as createEventListener
import rs.lib.mp.geom.Size
import rs.lib.mp.locale.Translator as Translations
import yo.activity.LandscapeIntentFactory
import yo.app.R
import yo.comments.CommentEditFragment
import yo.comments.CommentItem
import yo.comments.CommentsAdapter
import yo.comments.CommentsFragment
import yo.comments.ReplyFragment
import yo.comments.model.CommentData
import yo.comments.model.CommentsViewModel
import yo.comments.model.SignInViewModel
import app.landscape.category.ActionModeState
import app.landscape.category.LandscapeItem
import app.landscape.category.LocationInfo
import yo.core.app.landscape.organizer.model.events.LandscapeEvents
import showcase.viewitem.AuthorLandscapeRepository
import showcase.viewitem.ImportedLandscapeRepository
import app.landscape.category.item.LandscapeItemFactory
import yo.host.ui.landscape.ActivityBackClickListener
import yo.host.ui.landscape.actionmode2.EditLandscapeController
import yo.host.ui.landscape.actionmode2.LocationSelectController
import yo.host.ui.landscape.dialog.BindingDialogBuilder
import yo.host.ui.landscape.dialog.BindingItemsAdapter
import yo.host.ui.landscape.helper.LandscapeMenuHelper
import yo.host.ui.landscape.helper.ResultCodeMapper
import yo.host.ui.landscape.helper.ScreenMetrics
import yo.host.ui.landscape.util.thumbnail.LandscapeThumbnailView
import yo.lib.android.view.BottomPaddingDecoration
import yo.lib.android.view.PropertyView
import yo.lib.android.view.YoSwitch
import yo.lib.gl.stage.landscape.LandscapeManifestLoadTask
import yo.lib.mp.gl.landscape.model.LandscapeInfo
import yo.lib.mp.gl.landscape.model.LandscapeInfoCollection
import yo.skyeraser.activity.SkyEraserActivity
import yo.skyeraser.core.EditorSession
import yo.skyeraser.ui.view.ProgressView
import yo.lib.android.BaseFragment
import yo.ui.fragment.dialog.TextInputDialogBuilder
import app.core.state.BindingDialogState
import app.core.property.BooleanLandscapeProperty
import app.core.state.EditorLaunchRequest
import app.lib.host.config.LicenseManager
import app.host.core.ui.unlock.UnlockLauncher
import yo.weather.ui.mp.stations.StationWeather
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog

/**
 * Needs the arguments built by createArguments: onCreate reads the "item" parcelable, and the lazy
 * fields below read the other keys on first use.
 */
class LandscapeCardFragment : BaseFragment() {

    /**
     * Stays -1 until onCreate stores the current orientation. onConfigurationChanged compares
     * against it to decide whether the header must be bound from scratch.
     */
    private var orientation = -1
    private val editLandscapeController = EditLandscapeController()
    /**
     * The binding selection dialog while it is on screen, or null when none is shown.
     * showBindingDialog uses it to choose between dismissing, updating or creating.
     */
    private var dialog: AppCompatAlertDialog? = null
    private val bindingController = LocationSelectController()
    private lateinit var bindingProperty: PropertyView
    private lateinit var landscapeItem: LandscapeItem
    /**
     * Set once the edited landscape is saved under the same id. After that, the back press
     * finishes with code 13 and openLandscape adds an "edited" extra.
     */
    private var edited = false
    /**
     * At most one manifest load runs at a time. createManifestLoadTask refuses to create a second
     * one, and the task clears this field itself when it finishes.
     */
    private var manifestLoadTask: LandscapeManifestLoadTask? = null
    private lateinit var toolbar: Toolbar
    /**
     * The status bar colour from before this fragment changed it. The elvis in setupToolbar keeps
     * the first value, so rebinding never overwrites it with the fragment's own black.
     */
    private var savedStatusBarColor: Int? = null
    /**
     * Null until HeaderViewHolder reports a bind, and reset to null when the orientation changes.
     * Getters that wrap it in checkNotNull therefore throw before the header is bound.
     */
    private var headerView: View? = null
    private lateinit var rootView: ViewGroup
    private var alertDialog: AlertDialog? = null
    /**
     * True while a share waits for the cover to load or for the manifest. onCardLoading,
     * onCardLoadingFinished and loadManifestThenShare read it and clear it.
     */
    private var sharePending = false
    private lateinit var shareController: LandscapeCoverShareController
    private lateinit var signInViewModel: SignInViewModel
    private lateinit var coverViewModel: CoverViewModel
    private lateinit var commentsViewModel: CommentsViewModel
    private lateinit var landscapeCardViewModel: LandscapeCardViewModel
    /**
     * The landscape-orientation thumbnail loader. It is disposed before a new one replaces it and
     * when the view is destroyed.
     */
    private var landscapeThumbnail: LandscapeThumbnailView? = null

    /**
     * A missing key does not throw here, because Bundle.getBoolean returns false for a missing
     * key. checkNotNull only fails when the fragment has no arguments at all.
     */
    private val geoLocation: Boolean by lazy { checkNotNull(arguments?.getBoolean("isGeoLocation")) }
    /**
     * Bundle.getString returns null for a missing key, so this throws if createArguments was
     * bypassed.
     */
    private val locationName: String by lazy { checkNotNull(arguments?.getString("locationName")) }
    /**
     * Bundle.getInt falls back to 0 for a missing key. createArguments defaults it to 1.
     */
    private val bindingType: Int by lazy { checkNotNull(arguments?.getInt("bindingType")) }
    private val statusBarColor = Color.BLACK
    /**
     * Half as large again as the screen metric. A metric of 200 px gives 300 px here, and in
     * landscape the open button then becomes 600 px wide.
     */
    private val thumbnailSize: Int by lazy { (ScreenMetrics.instance.getThumbnailSize(requireContext()) * 1.5f).toInt() }

    init {
        setLogTag("LandscapeOrganizer::LandscapeCardFragment")
    }

    /**
     * Any comments update removes the placeholder rows. doCreateView adds those rows only so there
     * is room to scroll to the comments before they arrive.
     */
    private val commentsObserver: (List<CommentData>?) -> Unit =
        { placeholderAdapter.setPlaceholderCount(0) }

    private val signedInObserver = Observer<Boolean> { visible -> onSignedInChanged(visible) }

    /**
     * Maps the comments progress flag onto the shared progress overlay. A null value throws.
     */
    private val progressObserver: (Boolean?) -> Unit = {
        if (checkNotNull(it)) showPleaseWait() else hideProgress()
    }

    /**
     * Registered only by attachCoverFragment, so only in portrait. setupCover removes it first, so
     * a rebind never adds it twice.
     */
    private val coverLoadingListener: EventListener<Boolean> =
        createEventListener<Boolean> { onCardLoading(checkNotNull(it)) }

    /**
     * A cover counts as loaded only when it holds an image. A null cover or a null image reports
     * failure to the share flow.
     */
    private val coverStateListener: EventListener<CoverImage> =
        createEventListener<CoverImage> { onCardLoadingFinished(it?.getImage() != null) }

    private val cardClickListener: View.OnClickListener = View.OnClickListener { onCardClick() }

    /**
     * Receives the location chosen in the binding controller and updates the binding row's
     * summary.
     */
    private val summaryListener: EventListener<LocationInfo> = object : EventListener<LocationInfo> {
        override fun onEvent(value: LocationInfo?) {
            showSummary(checkNotNull(value))
        }
    }

    /**
     * Forwards each selection-state change to showBindingDialog, which keeps the dialog in step
     * with the controller.
     */
    private val bindingDialogListener: EventListener<BindingDialogState> =
        object : EventListener<BindingDialogState> {
            override fun onEvent(value: BindingDialogState?) {
                showBindingDialog(checkNotNull(value))
            }
        }

    private fun onEditClick() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onEditClick")
        editLandscapeController.onSkyEditorRequested(landscapeItem)
    }

    /**
     * Throws if the item has no info. onCreate looks the info up in LandscapeInfoCollection, and
     * the saved-landscape handler looks it up again.
     */
    private val landscapeInfo: LandscapeInfo
        get() = checkNotNull(landscapeItem.info)

    /**
     * Runs on every header bind, so it can run more than once, for example after the rebind in
     * onConfigurationChanged. Each setup step it calls clears what an earlier bind left, such as
     * child views, listeners or the thumbnail, before adding its own.
     */
    private fun onHeaderViewBound(headerView: View) {
        Logger.log(
            "LandscapeOrganizer::LandscapeCardFragment", "onHeaderViewBound: isHidden=" + isHidden + ", isVisible=" +
                    isVisible
        )
        this.headerView = headerView
        val newCommentEditContainer = commentEditContainer
        // The comment editor row only appears for landscapes that have comments.
        ViewUtils.setShown(newCommentEditContainer, landscapeItem.hasComments())
        setupToolbar()
        setupCover(headerView)
        updateTitle()
        setupProperties()
        updateOpenButton()
        logoutButton.text = Translations.get("Logout")
        logoutButton.setOnClickListener { onLogoutClick(it) }
        loginButton.text = Translations.get("Login")
        loginButton.setOnClickListener { onLoginClick(it) }
        ViewUtils.setShown(loginButton, false)
        ViewUtils.setShown(logoutButton, false)
        // Waits for layout so the editor container has a real top. Scrolling item 0 by minus that
        // top puts the container at the top of the list: a top of 800 px scrolls the header 800 px
        // up.
        if (shouldScrollToComments()) {
            ViewUtils.onNextLayout(commentEditContainer) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(0, -commentEditContainer.top)
            }
        }
        // The comments model asks for a display name through this callback. The dialog sends the
        // entered name back, limited by the builder's value of 16, or reports a cancel.
        commentsViewModel.setOnNameRequest { initialValue: String ->
            val builder = TextInputDialogBuilder(requireActivity())
            builder.onSubmit = { name -> commentsViewModel.onNameEntered(name) }
            builder.onCancel = { commentsViewModel.onNameCancelled() }
            builder.build(
                Translations.get("Enter your name"),
                Translations.get("Name"),
                initialValue,
                16
            ).show()
        }
        commentsViewModel.getSignedIn().observe(viewLifecycleOwner, signedInObserver)
        // Applies the current sign-in value at once, so the buttons match it even before a change
        // is observed.
        commentsViewModel.getSignedIn().value?.let { onSignedInChanged(it) }
        commentsViewModel.getProgress().onChange(progressObserver)
        // Scrolls the chosen comment into view before opening the reply editor, titled with that
        // comment's author.
        commentsViewModel.setOnReplyClick { i: Int, item: CommentData ->
            val title = Translations.format("Reply to {0}", item.getAuthor().name)
            scrollToCommentThen(i) { replyFragment.openReply(i, item, title) }
        }
        commentsViewModel.getComments().onChange(commentsObserver)
        // Keeps the logout button disabled while a sign-in is in progress.
        signInViewModel.setOnLoading { loading: Boolean ->
            logoutButton.isEnabled = !loading
        }
        // The binding row is looked up on every bind, but it is only set up and given a controller
        // for geo-location cards.
        bindingProperty = headerView.findViewById(R.id.landscape_binding)
        if (isGeoLocation()) {
            setupBindingProperty()
            initBindingController()
        }
        attachServerInfo(headerView)
        // The comment edit fragment gets its container only when there are comments, which matches
        // the visibility set above.
        if (landscapeItem.hasComments()) commentEditFragment.attachContainer(commentEditContainer)
        observeCommentsIfNeeded()
    }

    /**
     * Throws if the header has not been bound. The same holds for the logout button and the
     * comment editor container below.
     */
    private val loginButton: Button
        get() = checkNotNull(headerView?.findViewById<Button>(R.id.login))

    private fun onLoginClick(view: View?) {
        signInViewModel.signIn()
    }

    private val logoutButton: Button
        get() = checkNotNull(headerView?.findViewById<Button>(R.id.logout))

    private fun onLogoutClick(view: View?) {
        commentsViewModel.signOut()
    }

    private val commentEditContainer: View
        get() = checkNotNull(headerView?.findViewById<View>(R.id.new_comment_edit_container))

    private fun onHorizonClick() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onHorizonClick")
        editLandscapeController.onHorizonLevelRequested(landscapeItem)
    }

    private val bottomRightIcon: View?
        get() = headerView?.findViewById(R.id.bottom_right_icon)

    private fun onUnlockClicked() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onUnlockClicked")
        if (DeviceInfo.isTv) {
            UnlockLauncher.launch(requireActivity(), 1)
        } else {
            UnlockLauncher.launch(requireActivity(), 1)
        }
    }

    /**
     * A limited licence cannot open premium landscapes, so the card leads to the unlock screen
     * instead.
     */
    private fun onCardClick() {
        if (LicenseManager.getInstance().isLimited() && landscapeItem.isPremium) {
            onUnlockClicked()
            return
        }
        openLandscape()
    }

    private fun onPropsClick() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onPropsClick")
        editLandscapeController.onPropertiesRequested(landscapeItem)
    }

    private fun onShareClick() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onShareClick")
        // A direct share needs no cover or manifest, and its result returns under request code 11.
        // A share that still waits for the cover or manifest makes a second request do nothing.
        if (sharePending) return
        val activity = requireActivity()
        // Content-URL and local landscapes are shared by handing LandscapeIntentFactory's intent
        // straight to another activity, with no cover or manifest load.
        val isReady =
            LandscapeInfo.isContentUrl(
                landscapeItem.landscapeId
            ) || LandscapeInfo.isLocal(landscapeItem.landscapeId)
        if (isReady) {
            startActivityForResult(LandscapeIntentFactory.create(activity, landscapeInfo), 11)
            return
        }
        Logger.log(
            "LandscapeOrganizer::LandscapeCardFragment",
            "onShareClick: isLoading=" + (coverViewModel.getLoading().value as Boolean) +
                    " isLoaded=" + coverViewModel.getCover().value
        )
        // A share first needs a loaded cover image and then a manifest. Each missing piece starts
        // a load and sets sharePending, and the matching callback continues the share later.
        if (coverViewModel.getLoading().value as Boolean) {
            // The cover is already loading, so coverStateListener continues the share when the
            // load ends.
            sharePending = true
        } else {
            val data = coverViewModel.getCover().value as CoverImage?
            if (data?.getImage() == null) {
                sharePending = true
                // No cover image is present, so a load is started. onCardLoadingFinished then
                // decides whether the manifest still has to load.
                coverViewModel.loadCover(landscapeItem)
            } else {
                val info = checkNotNull(landscapeItem.info)
                if (!info.hasManifest) {
                    sharePending = true
                    loadManifestThenShare()
                }
            }
        }
        // While anything is pending, the progress overlay covers the card. startShare only runs
        // straight away when cover and manifest are both ready.
        if (sharePending) {
            ViewUtils.setVisible(progressView, true)
            return
        }
        startShare()
    }

    /**
     * Reuses a manifest load that is already running rather than starting a second one. The
     * once-listener fires a single time, and the check asserts that the share is still waiting
     * when it does.
     */
    private fun loadManifestThenShare() {
        val loadTask = manifestLoadTask ?: createManifestLoadTask()
        loadTask.onFinishSignal.once(createEventListener<Event> {
            check(sharePending)
            sharePending = false
            if (loadTask.isSuccess) {
                startShare()
            } else {
                showErrorToast()
            }
        })
    }

    /**
     * The callbacks are set again before each share. Errors become a toast, the busy flag drives
     * the overlay, and the resulting intent starts under request code 11, which onActivityResult
     * accepts and ignores.
     */
    private fun startShare() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "startShare")
        sharePending = false
        shareController.textCallback = { showErrorToast(it) }
        shareController.flagCallback = { ViewUtils.setVisible(progressView, it) }
        shareController.intentCallback = { startActivityForResult(it, 11) }
        shareController.share(landscapeItem)
    }

    private val progressView: ProgressView
        get() = rootView.findViewById(R.id.main_progress)

    private fun hideProgress() {
        ViewUtils.setVisible(progressView, false)
    }

    /**
     * Optional argument passed to CommentsFragment when it is created. It is null when
     * createArguments was given none.
     */
    private val commentHex: String?
        get() = arguments?.getString("commentHex")

    /**
     * A null message falls back to the translated "Error".
     */
    private fun showErrorToast(message: String? = null) {
        val text = message ?: Translations.get("Error")
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * The row is padded with the base content margin at top and bottom, and a click opens the
     * selection dialog.
     */
    private fun setupBindingProperty() {
        val dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.base_content_margin)
        bindingProperty.setTopBottomPadding(dimensionPixelSize)
        bindingProperty.setTitle(Translations.get("Where to show the landscape?"))
        bindingProperty.setOnClickListener { onBindingClick(it) }
    }

    /**
     * Seeds the controller from the arguments (location name and binding type) before refresh, so
     * the first state it publishes reflects them.
     */
    private fun initBindingController() {
        bindingController.applied = isGeoLocation()
        bindingController.customName = locationName
        bindingController.setSelectedIndex(bindingType)
        bindingController.refresh()
    }

    /**
     * Acts as a small state machine. An open dialog with an invisible state is dismissed, an open
     * dialog with a visible state only moves its selection, and a new dialog is built only when
     * none is open and the state asks for one.
     */
    private fun showBindingDialog(state: BindingDialogState) {
        val currentDialog = dialog
        if (currentDialog != null && !state.isVisible) {
            // The dismiss listener is dropped first, so closing the dialog from here does not run
            // revertSelection.
            currentDialog.setOnDismissListener(null)
            currentDialog.dismiss()
            this.dialog = null
            return
        }
        if (currentDialog != null && state.isVisible) {
            val adapter = currentDialog.listView.adapter as BindingItemsAdapter
            adapter.setSelectedIndex(state.selectedIndex)
            return
        }
        if (!state.isVisible) return

        val builder = BindingDialogBuilder()
        builder.title = Translations.get("Where to show the landscape?")
        builder.mode = state.mode
        builder.selectedIndex = state.selectedIndex
        builder.items = checkNotNull(state.items)
        builder.onConfirm.listen(createEventListener<Any> { bindingController.confirm() })
        // Closing the dialog by the user forgets it and reverts the controller to its previous
        // choice.
        builder.onDismiss.listen(createEventListener<Any> {
            dialog = null
            bindingController.revertSelection()
        })
        builder.onSelect.subscribe(createEventListener<Int> {
            bindingController.onItemSelected(checkNotNull(it))
        })
        val newDialog = builder.create(requireActivity())
        newDialog.show()
        this.dialog = newDialog
    }

    private fun onBindingClick(view: View?) {
        bindingController.showSelection()
    }

    private fun showSummary(info: LocationInfo) {
        // The row is visible only when the location has a custom name, and the summary always
        // shows the name.
        ViewUtils.setVisible(bindingProperty, info.hasCustomName)
        bindingProperty.setSummary(info.name)
    }

    /**
     * Detaches everything the previous bind left before attaching again: the cover listeners and
     * any thumbnail. Portrait then uses a child CoverFragment and landscape a thumbnail.
     */
    private fun setupCover(headerView: View) {
        coverViewModel.getLoading().remove(coverLoadingListener)
        coverViewModel.getCover().remove(coverStateListener)
        landscapeThumbnail?.dispose()
        if (isPortrait()) {
            attachCoverFragment(headerView as ViewGroup)
        } else {
            bindThumbnail()
        }
    }

    /**
     * Also runs on every landscape state change, which can come before the header exists, so it
     * returns early then. It rebuilds the switches from scratch and hides the container when the
     * list is empty.
     */
    private fun setupProperties() {
        val container: ViewGroup =
            headerView?.findViewById(R.id.landscape_properties) ?: return
        container.removeAllViews()
        val items = landscapeCardViewModel.getCheckBoxItems()
        if (items.isEmpty()) {
            ViewUtils.setVisible(container, false)
            return
        }
        ViewUtils.setVisible(container, true)
        // The index passed back is the position in the full item list, not among switches only.
        // With items [other, boolean], the switch reports index 1.
        items.forEachIndexed { i, item ->
            if (item is BooleanLandscapeProperty) {
                val layout = YoSwitch(requireContext())
                layout.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layout.setSummary(null)
                layout.setText(item.label)
                layout.setChecked(item.isChecked())
                layout.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                    onPropertyChecked(
                        i,
                        buttonView,
                        isChecked
                    )
                }
                container.addView(layout)
            }
        }
    }

    private fun onPropertyChecked(
        i: Int,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        landscapeCardViewModel.onLandscapePropertyChanged(i, isChecked)
    }

    /**
     * Any earlier CoverFragment is removed first, so a rebind never leaves two. The freshly
     * inflated cover layout replaces whatever the card_fragment container held, and a tap anywhere
     * on the header acts as a card click.
     */
    private fun attachCoverFragment(headerView: ViewGroup) {
        val fm = childFragmentManager
        FragmentUtils.removeFragment(fm, "CoverFragment")
        val fragment = CoverFragment.factory.create(landscapeItem)
        childFragmentManager.beginTransaction().add(fragment, "CoverFragment").commit()
        val fragmentView = ViewUtils.getInflater(headerView)
            .inflate(R.layout.card_fragment_layout, headerView, false)
        headerView.findViewById<ViewGroup>(R.id.card_fragment).removeAllViews()
        headerView.findViewById<ViewGroup>(R.id.card_fragment).addView(fragmentView)
        headerView.setOnClickListener { onThumbnailClick(it) }
        fragment.setCoverView(fragmentView)
        coverViewModel.getLoading().add(coverLoadingListener)
        coverViewModel.getCover().add(coverStateListener)
    }

    private fun onThumbnailClick(view: View?) {
        onCardClick()
    }

    /**
     * Runs from onStart and on each header bind, and does nothing before the header exists. In
     * landscape the button width matches two thumbnails.
     */
    private fun updateOpenButton() {
        val button: MaterialButton = headerView?.findViewById(R.id.button) ?: return
        if (LicenseManager.getInstance().isLimited() && landscapeItem.isPremium) {
            button.text = Translations.get("Unlock landscape")
            button.icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_key_24dp_v)
        } else {
            button.icon = null
            button.text = Translations.get("Open")
        }
        button.setOnClickListener(cardClickListener)
        if (!isPortrait()) {
            val layoutParams = button.layoutParams
            layoutParams.width = thumbnailSize * 2
            button.layoutParams = layoutParams
        }
    }

    /**
     * Throws if no fragment with this tag was added. onCreate and doCreateView add all five tags
     * used by these getters.
     */
    private val replyFragment: ReplyFragment
        get() = childFragmentManager.findFragmentByTag("ReplyFragment") as ReplyFragment

    private val commentsFragment: CommentsFragment
        get() = childFragmentManager.findFragmentByTag("CommentsFragment") as CommentsFragment

    private val commentEditFragment: CommentEditFragment
        get() = childFragmentManager.findFragmentByTag("CommentEditFragment") as CommentEditFragment

    private val coverFragment: CoverFragment
        get() = childFragmentManager.findFragmentByTag("CoverFragment") as CoverFragment

    private val serverInfoFragment: ServerInfoFragment
        get() = childFragmentManager.findFragmentByTag("ServerInfoFragment") as ServerInfoFragment

    private val recyclerView: RecyclerView
        get() = rootView.findViewById(R.id.recycler_view)

    /**
     * Throws if the recycler has no adapter yet. doCreateView installs the ConcatAdapter.
     */
    private val concatAdapter: ConcatAdapter
        get() = checkNotNull(recyclerView.adapter) as ConcatAdapter

    /**
     * These four getters depend on the order in which doCreateView adds the adapters: header,
     * comments, footer, placeholder.
     */
    private val headerViewAdapter: HeaderViewAdapter
        get() = concatAdapter.adapters[0] as HeaderViewAdapter
    private val commentsAdapter: CommentsAdapter
        get() = concatAdapter.adapters[1] as CommentsAdapter
    private val footerViewAdapter: FooterViewAdapter
        get() = concatAdapter.adapters[2] as FooterViewAdapter
    private val placeholderAdapter: PlaceholderViewAdapter
        get() = concatAdapter.adapters[3] as PlaceholderViewAdapter

    private fun observeCommentsIfNeeded() {
        if (landscapeItem.hasComments()) {
            observeComments()
        }
    }

    /**
     * Hides the comment editor row while the reply editor is open, and hands the comments adapter
     * to the comments fragment to fill.
     */
    private fun observeComments() {
        replyFragment.setOnVisibilityChange { visible: Boolean ->
            ViewUtils.setShown(commentEditContainer, visible)
        }
        commentsFragment.attachAdapter(commentsAdapter)
    }

    /**
     * A card without a title shows "Random landscape" in the random category and "Landscape"
     * otherwise. A titled card whose title is null shows an empty string.
     */
    private fun updateTitle() {
        val title: String
        if (landscapeItem.hasTitle) {
            title = landscapeItem.title ?: ""
        } else {
            title = if ("random" == landscapeItem.categoryId) Translations.get("Random landscape") else Translations.get(
                "Landscape"
            )
        }
        setTitle(title)
    }

    /**
     * Does nothing until the header exists. In portrait the toolbar and its children become
     * transparent over the cover and the status bar turns black.
     */
    private fun setupToolbar() {
        val headerView = this.headerView ?: return
        val activity = requireActivity() as AppCompatActivity
        toolbar = headerView.findViewById(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(ActivityBackClickListener(activity))
        val isPortrait = isPortrait()
        if (isPortrait) {
            val toolbarColor = ContextCompat.getColor(activity, R.color.transparent_actionbar_color)
            toolbar.setBackgroundColor(toolbarColor)
            tintToolbarChildren()
        }
        // The status bar colour from before the first bind is saved so onHiddenChanged can restore
        // it. Window.statusBarColor exists from API 21.
        if (isPortrait && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            savedStatusBarColor = savedStatusBarColor ?: activity.window.statusBarColor
            activity.window.statusBarColor = statusBarColor
        }
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Only direct children of the toolbar are made transparent. onCreateOptionsMenu repeats this
     * after menu items are added.
     */
    private fun tintToolbarChildren() {
        val activity = requireActivity()
        val count = toolbar.childCount
        for (i in 0 until count) {
            toolbar.getChildAt(i).setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent))
        }
    }

    /**
     * Phones and TVs always count as portrait. Other devices use the application context's current
     * orientation.
     */
    private fun isPortrait(): Boolean {
        return DeviceInfo.isPhone || DeviceInfo.isTv ||
                AppContext.getInstance().getContext().resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Shows logout when signed in and login otherwise, never both.
     */
    private fun onSignedInChanged(visible: Boolean) {
        ViewUtils.setVisible(logoutButton, visible)
        ViewUtils.setVisible(loginButton, !visible)
    }

    /**
     * Cover loading only affects the overlay while a share waits. Otherwise the flag is simply
     * left false.
     */
    private fun onCardLoading(loading: Boolean) {
        Logger.log(
            "LandscapeOrganizer::LandscapeCardFragment",
            "onCardLoading: loading=$loading isSharePending=$sharePending"
        )
        if (sharePending) {
            ViewUtils.setVisible(progressView, loading)
            return
        }
        sharePending = false
    }

    /**
     * With a share pending, a loaded cover continues to the manifest or to the share, and a failed
     * load shows a toast. The manifest branch returns before sharePending is cleared, because
     * loadManifestThenShare checks that it is still set.
     */
    private fun onCardLoadingFinished(loaded: Boolean) {
        Logger.log(
            "LandscapeOrganizer::LandscapeCardFragment",
            "onCardLoadingFinished: loaded=$loaded isSharePending=$sharePending"
        )
        if (sharePending) {
            if (loaded) {
                val info = checkNotNull(landscapeItem.info)
                if (!info.hasManifest) {
                    loadManifestThenShare()
                    return
                }
                startShare()
            } else {
                showErrorToast()
            }
        }
        sharePending = false
    }

    private fun onCoverClick(view: View?) {
        coverViewModel.onAuthorClick()
    }

    private val headerViewAdapterListener: HeaderViewHolder.Listener =
        object : HeaderViewHolder.Listener {
            override fun onViewBound(view: View) {
                onHeaderViewBound(view)
            }
        }

    /**
     * A null value throws. The icon is shown or removed from layout entirely.
     */
    private fun coverVisibilityChanged(visible: Boolean?) {
        val isVisible = checkNotNull(visible)
        bottomRightIcon?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun coverTitleChanged(title: String?) {
        // An empty or null author title hides the author view.
        authorView?.let { ViewUtils.setVisible(it, !(title == null || title.isEmpty())) }
        authorView?.text = title
        authorView?.setOnClickListener { onCoverClick(it) }
    }

    private fun observeEditorRequests() {
        editLandscapeController.requestSignal.add(createEventListener<EditorLaunchRequest> {
            launchSkyEraser(checkNotNull(it))
        })
    }

    private fun observeLandscapeSaved(activity: Activity) {
        // A saved edit is forwarded as a creation with the edited landscape's id, so both signals
        // end in the handler below.
        editLandscapeController.editedLandscapeSignal.add(createEventListener { editLandscapeController.landscapeCreatedSignal.dispatch(it?.id) })
        // A save under a different id finishes the card with code 13. A save under the same id
        // reloads the info, replaces the item, marks the card edited and refreshes the cover if
        // the header is bound.
        editLandscapeController.landscapeCreatedSignal.add(createEventListener<String> { realPath ->
            edited = true
            if (landscapeItem.landscapeId != realPath) {
                finishWithCode(13)
                return@createEventListener
            }
            val landscapeId = checkNotNull(realPath)
            EditorSession(activity)
            val info = checkNotNull(LandscapeInfoCollection.get(landscapeId))
            landscapeItem = LandscapeItemFactory.Companion.create("author", info)
            landscapeCardViewModel.getLandscapeState().value = landscapeItem
            if (headerView == null) return@createEventListener
            if (isPortrait()) {
                coverFragment.refresh()
            } else {
                bindThumbnail()
            }
        })
    }

    /**
     * The request's code comes back through onActivityResult. Only codes 3, 4 and 11 are accepted
     * there, and any other code throws.
     */
    private fun launchSkyEraser(data: EditorLaunchRequest) {
        val intent = Intent(getActivity(), SkyEraserActivity::class.java)
        intent.action = "ACTION_OPEN_LANDSCAPE.yo.skyeraser.activity"
        intent.data = data.uri
        val arguments: Bundle? = data.extras
        if (arguments != null) {
            intent.putExtras(arguments)
        }
        startActivityForResult(intent, data.requestCode)
    }

    /**
     * Only remote and native landscapes show server info. The inflated layout replaces whatever
     * the server_info_fragment container held.
     */
    private fun attachServerInfo(view: View) {
        val landscapeId = landscapeItem.landscapeId
        if (!LandscapeInfo.isRemote(landscapeId) && !LandscapeInfo.isNative(landscapeId)) return
        val inflater = ViewUtils.getInflater(view)
        val group = inflater.inflate(
            R.layout.landscape_card_server_info_fragment,
            getView() as ViewGroup,
            false
        ) as ViewGroup
        view.findViewById<ViewGroup>(R.id.server_info_fragment).removeAllViews()
        view.findViewById<ViewGroup>(R.id.server_info_fragment).addView(group)
        serverInfoFragment.attachView(group)
    }

    /**
     * Returns early if the container has no thumbnail view. The author text is kept two margins
     * narrower than the thumbnail, so a 300 px thumbnail with 16 px margins gives 268 px.
     */
    private fun bindThumbnail() {
        val imageView: ImageView = thumbnailView ?: return
        landscapeThumbnail?.dispose()
        authorView?.setMaxWidth(thumbnailSize - resources.getDimensionPixelSize(R.dimen.base_content_margin) * 2)
        val layoutParams = imageView.layoutParams
        layoutParams.width = thumbnailSize
        layoutParams.height = thumbnailSize
        imageView.layoutParams = layoutParams
        val listener = createEventListener<Bitmap> { bitmap -> imageView.setImageBitmap(bitmap) }
        val thumbnail = LandscapeThumbnailView(requireContext())
        val width = thumbnailSize.toFloat()
        val height = thumbnailSize.toFloat()
        thumbnail.setSize(Size(width, height))
        thumbnail.onReady.subscribe(listener)
        thumbnail.load(landscapeItem)
        landscapeThumbnail = thumbnail
        // The thumbnail container opens the card the same way the open button does.
        thumbnailContainer.setOnClickListener { onThumbnailViewClick(it) }
    }

    private val thumbnailView: ImageView?
        get() = thumbnailContainer.findViewById(R.id.thumbnail)

    private val thumbnailContainer: View
        get() = checkNotNull(headerView?.findViewById<View>(R.id.thumbnail_container))

    private fun onThumbnailViewClick(view: View?) {
        onCardClick()
    }

    /**
     * The offset is the list height minus the comment's height minus a double margin. For 1000,
     * 200 and 32 px the comment sits 768 px down, ending just above the list bottom. Positions add
     * 1 because the header adapter holds position 0, and nothing scrolls without a bound holder or
     * for a non-positive offset.
     */
    private fun scrollItemToBottom(index: Int) {
        var result = 0
        val item = commentsAdapter.getItem(index) as CommentItem
        Logger.log(
            "LandscapeOrganizer::LandscapeCardFragment", "scrollItemToTheBottom: scroll to item " + item.getId()
        )
        val viewHolder = item.getViewHolder()
        if (viewHolder != null) {
            result = recyclerView.height + result - viewHolder.itemView.height -
                    resources.getDimensionPixelSize(R.dimen.double_content_margin)
        }
        if (result > 0) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(index + 1, result)
        }
    }

    /**
     * A comment without a view holder is first scrolled to the top. Its real height is only known
     * after a second layout, and then the comment is placed and the action runs.
     */
    private fun scrollToCommentThen(index: Int, action: () -> Unit) {
        val item = commentsAdapter.getItem(index) as CommentItem
        if (item.getViewHolder() == null) {
            ViewUtils.onNextLayout(recyclerView) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                layoutManager.scrollToPositionWithOffset(index + 1, 0)
                ViewUtils.onNextLayout(recyclerView) {
                    scrollItemToBottom(index)
                    action()
                }
            }
            return
        }
        scrollItemToBottom(index)
        action()
    }

    /**
     * Returns the landscape id as the result's data Uri with OK, flagging an edit when one was
     * saved.
     */
    private fun openLandscape() {
        val bundle = Bundle()
        if (edited) bundle.putBoolean("edited", true)
        finishWithCode(Activity.RESULT_OK, bundle, Uri.parse(landscapeItem.landscapeId))
    }

    /**
     * Returns null before the header exists. The bold typeface is set on each read, for API levels
     * above KitKat only.
     */
    private val authorView: TextView?
        get() {
            val view = headerView ?: return null
            val view1: TextView = view.findViewById(R.id.author) ?: return null
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                view1.typeface = Typeface.DEFAULT_BOLD
            }
            return view1
        }

    private fun createHeaderAdapter(): HeaderViewAdapter {
        val adapter = HeaderViewAdapter(headerViewAdapterListener)
        // SHARED_STABLE_IDS in doCreateView needs stable ids from every adapter in the
        // ConcatAdapter.
        adapter.setHasStableIds(true)
        return adapter
    }

    private fun isGeoLocation(): Boolean = geoLocation

    /**
     * A successful delete announces it through LandscapeEvents and finishes with code 12. A
     * failure only hides the overlay and shows a toast.
     */
    private fun handleActionResult(success: Boolean) {
        hideProgress()
        if (success) {
            LandscapeEvents.onLandscapeDeleted(landscapeItem)
            finishWithCode(12)
        } else {
            Toast.makeText(activity, Translations.get("Error"), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onBlurClick() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onBlurClick")
        editLandscapeController.onOutlineRequested(landscapeItem)
    }

    private fun onAdvancedPropsClick() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onPropsClick")
        editLandscapeController.onCropRequested(landscapeItem)
    }

    private fun onDeleteClick() {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onDeleteClick")
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setMessage(Translations.format("Delete landscape \"{0}\"?", landscapeItem.title))
        builder.setPositiveButton(Translations.get("Yes")) { dialog, which -> onDeleteConfirmed(dialog, which) }
        builder.setNegativeButton(Translations.get("No")) { dialog, which -> onDeleteCancelled(dialog, which) }
        builder.create().show()
    }

    private fun onDeleteConfirmed(dialog: DialogInterface?, which: Int) {
        deleteLandscape()
    }

    private fun onDeleteCancelled(dialog: DialogInterface?, which: Int) {
    }

    /**
     * Only the author and recent categories can be deleted, and any other category throws. The
     * overlay stays up until the repository's callback reaches handleActionResult.
     */
    private fun deleteLandscape() {
        showPleaseWait()
        when (landscapeItem.categoryId) {
            "author" -> AuthorLandscapeRepository.delete(landscapeItem) { success: Boolean ->
                handleActionResult(success)
            }
            "recent" -> ImportedLandscapeRepository.delete(landscapeItem) { success: Boolean ->
                handleActionResult(success)
            }
            else -> throw IllegalStateException("Not implemented")
        }
    }

    /**
     * Throws if a task already exists. The task clears the field on finish, and onDestroyView
     * cancels it if the view goes first.
     */
    private fun createManifestLoadTask(): LandscapeManifestLoadTask {
        check(manifestLoadTask == null) { "Manifest load task already created" }
        val landscapeId = landscapeItem.landscapeId
        val task = LandscapeManifestLoadTask(landscapeId)
        task.onFinishSignal.once(createEventListener<Event> { manifestLoadTask = null })
        manifestLoadTask = task
        task.start()
        return task
    }

    /**
     * Consuming the release event closes an open reply editor without the list handling the tap.
     */
    private fun handleReplyTouch(e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_UP && replyFragment.isOpen()) {
            replyFragment.close()
            return true
        }
        return false
    }

    private fun shouldScrollToComments(): Boolean =
        checkNotNull(arguments?.getBoolean("scrollToComments"))

    /**
     * Starts from the fragment's own arguments and then adds the extras, so an extra with the same
     * key overrides the argument. The chosen binding index is only added for geo-location cards
     * whose binding changed.
     */
    private fun finishWithCode(code: Int, argument: Bundle = Bundle(), data: Uri? = null) {
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "finishWithCode: code=$code")
        if (isGeoLocation()) {
            if (bindingController.changed) {
                argument.putInt("bindingPropItem", bindingController.getSelectedIndex())
            }
        }
        val activity: Activity = requireActivity()
        val intent = Intent()
        intent.putExtras(requireArguments())
        intent.putExtras(argument)
        if (data != null) intent.data = data
        activity.setResult(code, intent)
        activity.finish()
    }

    /**
     * Builds the list and its adapters. The header content itself is bound later through
     * HeaderViewHolder, which calls onHeaderViewBound.
     */
    override fun doCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Logger.log(
            "LandscapeOrganizer::LandscapeCardFragment", "doCreateView: isPortrait=" + isPortrait()
        )
        val orientation = resources.configuration.orientation
        // Only portrait and landscape are expected. Other values are reported in debug builds and
        // do not stop the view from being built.
        val correctInput = (orientation == Configuration.ORIENTATION_PORTRAIT
                || orientation == Configuration.ORIENTATION_LANDSCAPE)
        if (RsFlags.isDebug && !correctInput) {
            ErrorReporter.report(IllegalStateException("Unexpected orientation value $orientation"))
        }
        rootView = inflater.inflate(R.layout.landscape_card_fragment, container, false) as ViewGroup
        val activity = requireActivity() as AppCompatActivity
        val sendFragment = ReplyFragment()
        val sendFragmentContainer = rootView.findViewById<ViewGroup>(R.id.send_fragment)
        childFragmentManager.beginTransaction().add(sendFragment, "ReplyFragment").commit()
        sendFragment.setContainer(sendFragmentContainer)
        shareController = LandscapeCoverShareController(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(BottomPaddingDecoration(activity))
        recyclerView.setOnTouchListener { _, event -> handleReplyTouch(event) }
        // Shared stable ids require every adapter to have stable ids. Isolated view types keep
        // each adapter's view type numbers apart.
        val concatConfig = ConcatAdapter.Config.Builder()
            .setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS)
            .setIsolateViewTypes(true)
            .build()
        val concatAdapter = ConcatAdapter(concatConfig)
        concatAdapter.addAdapter(createHeaderAdapter())
        concatAdapter.addAdapter(CommentsAdapter())
        val footerListener = object : FooterViewHolder.Listener {
            override fun onRetryClick() {
                commentsViewModel.retry()
            }
        }
        val footerAdapter = FooterViewAdapter()
        footerAdapter.setHasStableIds(true)
        footerAdapter.setListener(footerListener)
        concatAdapter.addAdapter(footerAdapter)
        val placeholderAdapter = PlaceholderViewAdapter()
        placeholderAdapter.setHasStableIds(true)
        concatAdapter.addAdapter(placeholderAdapter)
        recyclerView.adapter = concatAdapter
        // Fills the screen with placeholder rows so the list can scroll to the comments before
        // they load. A 1920 px screen with 120 px rows gets 17 rows, and commentsObserver later
        // removes them.
        if (shouldScrollToComments()) {
            val itemHeight: Int = resources.getDimensionPixelSize(R.dimen.comments_placeholder_height)
            placeholderAdapter.setPlaceholderCount(resources.displayMetrics.heightPixels / itemHeight + 1)
        }
        return rootView
    }

    /**
     * Drops every listener on the cover states, not only this fragment's own.
     */
    override fun doDestroy() {
        editLandscapeController.disposeSignals()
        coverViewModel.getLoading().removeAll()
        coverViewModel.getCover().removeAll()
        bindingController.dispose()
        super.doDestroy()
    }

    /**
     * An edit that was saved always finishes with code 13. For a selected landscape with a changed
     * binding the result is set as OK, but the base handler still runs.
     */
    override fun onBackPressed(): Boolean {
        if (edited) {
            finishWithCode(13)
            return true
        }
        if (landscapeItem.selected && bindingController.changed) {
            finishWithCode(Activity.RESULT_OK)
        }
        return super.onBackPressed()
    }

    /**
     * Result codes are mapped before being passed to the controller and to the base class. Request
     * 11 is the share, which needs no handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val code = ResultCodeMapper.mapResultCode(resultCode)
        when (requestCode) {
            3 -> editLandscapeController.onLandscapeUpdated(code, data)
            4 -> editLandscapeController.onEditLandscapeResult(code, data)
            11 -> {}
            else -> throw Error("Unexpected code $requestCode")
        }
        super.onActivityResult(requestCode, code, data)
    }

    /**
     * On a real orientation change the header reference is dropped, and the rebind calls
     * onHeaderViewBound again to build the other layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientationChanged = orientation != newConfig.orientation
        Logger.log(
            "LandscapeOrganizer::LandscapeCardFragment", "onConfigurationChanged: isPortrait=" + isPortrait() +
                    ", orientationChanged=" + orientationChanged
        )
        // the header view is bound again for the new orientation
        if (orientationChanged) {
            headerView = null
        }
        orientation = newConfig.orientation
        headerViewAdapter.rebind()
    }

    /**
     * The overlay cannot be cancelled, so it stays until hideProgress or a progress flag turns it
     * off.
     */
    private fun showPleaseWait() {
        val message = Translations.get("Please wait...")
        progressView.setText(message)
        progressView.setCancelable(false)
        ViewUtils.setVisible(progressView, true)
    }

    /**
     * The item's info is refreshed from the collection instead of relying on the parcel. Child
     * fragments are only added on a fresh start, because restored ones come back under the same
     * tags.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orientation = resources.configuration.orientation
        landscapeCardViewModel =
            ViewModelProviders.of(this).get(LandscapeCardViewModel::class.java)
        val item: LandscapeItem = checkNotNull(arguments?.getParcelable("item"))
        item.info = LandscapeInfoCollection.get(item.landscapeId)
        this.landscapeItem = item
        landscapeCardViewModel.getLandscapeState().value = landscapeItem
        landscapeCardViewModel.getLandscapeState().onChange { _: LandscapeItem? -> setupProperties() }
        // Every menu state change rebuilds the options menu through onCreateOptionsMenu.
        landscapeCardViewModel.getMenuState().onChange { _: ActionModeState? -> activity?.invalidateOptionsMenu() }
        bindingController.locationInfoState.add(summaryListener)
        bindingController.selectionState.add(bindingDialogListener)
        if (savedInstanceState == null) {
            val serverInfoFragment = ServerInfoFragment.newInstance(landscapeItem)
            childFragmentManager.beginTransaction().add(serverInfoFragment, "ServerInfoFragment").commit()
            val commentsFragment: CommentsFragment = CommentsFragment.newInstance(
                landscapeItem.showcaseId,
                commentHex
            )
            childFragmentManager.beginTransaction().add(commentsFragment, "CommentsFragment").commit()
            commentsFragment.setOnStatusChange { status: StationWeather -> statusChanged(status) }
            val commentEditFragment = CommentEditFragment()
            childFragmentManager.beginTransaction().add(commentEditFragment, "CommentEditFragment").commit()
        } else {
            // The restored comments fragment has lost its callback, so it is set again.
            commentsFragment.setOnStatusChange { status: StationWeather -> statusChanged(status) }
        }
        val activity = requireActivity()
        commentsViewModel = ViewModelProviders.of(this).get(CommentsViewModel::class.java)
        coverViewModel = ViewModelProviders.of(this).get(CoverViewModel::class.java)
        coverViewModel.author.onChange { text: String? -> coverTitleChanged(text) }
        coverViewModel.visible.onChange { visible: Boolean? -> coverVisibilityChanged(visible) }
        // The sign-in model is scoped to the activity and shared with it, while the other models
        // belong to this fragment.
        signInViewModel = ViewModelProviders.of(activity).get(SignInViewModel::class.java)
        Logger.log("LandscapeOrganizer::LandscapeCardFragment", "onCreate: $landscapeItem")
        setOptionsMenuEnabled(true)
        observeEditorRequests()
        observeLandscapeSaved(activity)
    }

    /**
     * Adds nothing on TV. The share id 16 goes first when the state lists it and otherwise comes
     * later as a default. The ids added here are the ones onOptionsItemSelected dispatches.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (DeviceInfo.isTv) return
        menu.clear()
        val state = landscapeCardViewModel.getMenuState().value as ActionModeState
        val context = requireActivity()
        if (state.hasItem(16)) {
            LandscapeMenuHelper.addItem(context, menu, state, 16)
        }
        val helper = LandscapeMenuHelper
        helper.addItem(context, menu, state, 4096)
        helper.addItem(context, menu, state, 16777216)
        helper.addItem(context, menu, state, 268435456)
        if (!state.hasItem(16)) {
            helper.addDefault(context, menu, state, 16)
        }
        helper.addDefault(context, menu, state, 1048576)
        helper.addDefault(context, menu, state, 65536)
        helper.addDefault(context, menu, state, 1)
        helper.addFooter(menu)
        tintToolbarChildren()
    }

    /**
     * Releases everything tied to the view: the delete dialog, binding controller, share
     * controller, pending manifest load and thumbnail. The comments observers are removed only if
     * the header ever bound, since only that bind added them.
     */
    override fun onDestroyView() {
        alertDialog?.let {
            it.dismiss()
            alertDialog = null
        }
        bindingController.dispose()
        shareController.release()
        manifestLoadTask?.let {
            it.onFinishSignal.removeAll()
            it.cancel()
            manifestLoadTask = null
        }
        landscapeThumbnail?.let {
            it.dispose()
            landscapeThumbnail = null
        }
        if (Platform.isMobile) {
            signInViewModel.release()
        }
        if (headerView != null) {
            commentsViewModel.getProgress().removeOnChange(progressObserver)
            commentsViewModel.getComments().removeOnChange(commentsObserver)
        }
        super.onDestroyView()
    }

    /**
     * When hidden, the saved status bar colour is restored and the orientation is unlocked. When
     * shown again in portrait, the bar turns black.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onHiddenChanged(hidden: Boolean) {
        val activity: Activity = requireActivity()
        val isPortrait = isPortrait()
        if (hidden) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                savedStatusBarColor?.let { activity.window.statusBarColor = it }
            }
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else if (isPortrait && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = statusBarColor
        }
    }

    /**
     * Each known menu id runs its action and consumes the event, and unknown ids go to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> onPropsClick()
            16 -> onShareClick()
            4096 -> onDeleteClick()
            65536 -> onAdvancedPropsClick()
            1048576 -> onHorizonClick()
            16777216 -> onBlurClick()
            268435456 -> onEditClick()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Refreshes the button before the base call, so a licence change is reflected when the card
     * returns.
     */
    override fun onStart() {
        updateOpenButton()
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        landscapeCardViewModel.onLandscapeSelected()
    }

    /**
     * Forwards the comments fragment's status to the footer row.
     */
    private fun statusChanged(newStatus: StationWeather) {
        footerViewAdapter.setStatus(newStatus)
    }

    companion object {

        /**
         * Builds the bundle that onCreate and the lazy fields read. The item is required, and
         * finishWithCode copies all of these keys back into the result.
         */
        fun createArguments(
            locationName: String,
            isGeoLocation: Boolean,
            landscapeItem: Parcelable,
            scrollToComments: Boolean = false,
            bindingType: Int = 1,
            commentHex: String? = null
        ): Bundle {
            val result = Bundle()
            result.putString("locationName", locationName)
            result.putBoolean("isGeoLocation", isGeoLocation)
            result.putInt("bindingType", bindingType)
            result.putParcelable("item", landscapeItem)
            result.putString("commentHex", commentHex)
            result.putBoolean("scrollToComments", scrollToComments)
            return result
        }
    }
}
