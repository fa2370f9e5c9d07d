/*
 * Builds the library header row: it finds each view once, loads the cover image, sets the first
 * pay-versus-control visibility and wires each control. Most buttons only post an EventBus
 * BusEvent with a numeric code and this library, leaving the action to whichever subscriber
 * handles that code. Play/pause talks to the audio service directly, buying goes to PayManager,
 * and subscribing opens a dialog. The public view fields are read and toggled afterwards by
 * LibraryControlItem, which owns download and playback refresh and calls updatePlayPauseIcon on
 * bind and on playback changes.
 */
package ui.prayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.List;

import app.adapter.AdapterBase;
import app.data.LibraryRepository;
import app.dialogs.SubscribeDialogFragment;
import app.drawable.DownloadProgressDrawable;
import app.fragment.FragmentAdapter;
import app.reader.AccessControl;
import app.reader.ThemeUtils;
import app.rest.RestClient;
import app.text.TextFitter;
import app.util.BusEvent;
import app.util.IntDigestKey;
import app.viewholder.BaseViewHolder;
import billing.PayManager;
import org.greenrobot.eventbus.EventBus;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.widgets.SubscribeClickableLayout;
import ru.calrerel.library.widgets.ToggleImageButton;

public class LibraryViewHolder extends BaseViewHolder {

    private ToggleImageButton favoriteButton;
    /**
     * Fixed at construction; every listener and the cover URL in this holder refer to it.
     */
    private Library library;
    private TextView titleView;
    public ToggleImageButton continuousPlaybackButton;
    public LinearLayout payContainer;
    public SubscribeClickableLayout buyButton;
    public LinearLayout controlPanel;
    public ImageView downloadButton;
    private ImageButton playPauseButton;
    public ImageView downloadedIndicator;
    public ImageView shareButton;
    public ImageView downloadProgress;
    /**
     * Drawable shown by downloadProgress; its level is driven by
     * LibraryControlItem.onLibraryProgress.
     */
    public DownloadProgressDrawable progressDrawable;

    public LibraryViewHolder(View itemView, AdapterBase adapter, Library library) {
        super(itemView, adapter);

        // The adapter must be a FragmentAdapter or the cast fails. Its fragment supplies the
        // context for theme lookups and the lifecycle for Glide.
        FragmentAdapter fragmentAdapter = (FragmentAdapter) adapter;
        Fragment fragment = fragmentAdapter.getFragment();
        Context context = fragment.getContext();
        this.library = library;

        ImageView pictureImage = itemView.findViewById(R.id.library_picture);
        // The server base URL is followed by the picture endpoint, with this library's id filled
        // into %s. Example: id 42 ends the URL with picture.php?level=2&id=42.
        String url = String.format(RestClient.getServerUrl() + "api/v2/picture.php?level=2&id=%s", this.library.getId());
        // The cover version is the Glide signature, so a new version gives a new cache key and
        // forces a fresh load instead of a cached image. The theme's colorPrimary drawable shows
        // until loading completes.
        Glide.with(fragmentAdapter.getFragment())
                .load(url)
                .signature(new IntDigestKey(this.library.getCoverVersion()))
                .centerCrop()
                .placeholder(ThemeUtils.getThemeDrawable(context, R.attr.colorPrimary))
                .into(pictureImage);
        pictureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BusEvent(26, LibraryViewHolder.this.library));
            }
        });

        this.continuousPlaybackButton = itemView.findViewById(R.id.is_continuous_playback);
        // The toggle starts from the library's stored flag. The listener below branches on that
        // flag, not on the toggle.
        this.continuousPlaybackButton.setChecked(library.getIsContinuousPlayback());
        this.continuousPlaybackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning continuous playback on needs confirmation, while turning it off posts
                // code 40 at once. setCancelable(false) blocks back and outside taps, so the user
                // must pick yes or cancel.
                if (!library.getIsContinuousPlayback()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(continuousPlaybackButton.getContext());
                    builder.setTitle(R.string.library_messages_turn_on_continuous_playback_title);
                    builder.setMessage(R.string.library_messages_turn_on_continuous_playback);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Confirming posts the same code 40 as the off path and leaves the
                            // toggle as it is.
                            EventBus.getDefault().post(new BusEvent(40, LibraryViewHolder.this.library));
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling unchecks the toggle so it again matches the stored off
                            // state.
                            continuousPlaybackButton.setChecked(false);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Same reset if the dialog is cancelled some other way.
                            continuousPlaybackButton.setChecked(false);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    EventBus.getDefault().post(new BusEvent(40, LibraryViewHolder.this.library));
                }
            }
        });

        favoriteButton = itemView.findViewById(R.id.favorite_library);
        favoriteButton.setOnClickListener(favoriteClickListener);
        // Favorite state is read once here from LibraryRepository; clicks post events but this
        // holder does not read it again.
        favoriteButton.setChecked(LibraryRepository.getInstance().isFavorite(this.library));

        this.payContainer = itemView.findViewById(R.id.pay_container);
        SubscribeClickableLayout subscribeButton = itemView.findViewById(R.id.subscribe_btn);
        // The subscribe dialog goes on the fragment's child fragment manager with no tag.
        subscribeButton.setOnClickListener(v -> LibraryViewHolder.showSubscribeDialog(fragment, v));
        // Subscribe is hidden unless AccessControl reports full access.
        if (!AccessControl.isFullAccess()) {
            subscribeButton.setVisibility(View.GONE);
        }

        this.buyButton = itemView.findViewById(R.id.buy_library_btn);
        // The label shows the library's price string through the buy_library format resource.
        this.buyButton.setOnClickListener(v -> LibraryViewHolder.onBuyLibrary(library, v));
        ((TextView) itemView.findViewById(R.id.buy_library_text)).setText(context.getString(R.string.buy_library, this.library.getPriceStr()));

        this.controlPanel = itemView.findViewById(R.id.control_panel);

        // Same rule as LibraryControlItem.bindViewHolder: purchasable shows the control panel and
        // toggle and hides the pay container. Bind repeats the check with PayManager's current
        // answer.
        if (PayManager.getInstance().isPurchasable(this.library)) {
            this.payContainer.setVisibility(View.GONE);
            this.controlPanel.setVisibility(View.VISIBLE);
            this.continuousPlaybackButton.setVisibility(View.VISIBLE);
        } else {
            this.payContainer.setVisibility(View.VISIBLE);
            this.controlPanel.setVisibility(View.GONE);
            this.continuousPlaybackButton.setVisibility(View.GONE);
        }

        titleView = itemView.findViewById(R.id.library_title);
        titleView.setText(this.library.getTitle());

        TextFitter.fit(titleView);

        downloadButton = itemView.findViewById(R.id.download_library_btn);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BusEvent(25, LibraryViewHolder.this.library));
            }
        });

        playPauseButton = itemView.findViewById(R.id.play_pause_library);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If this library is playing, the button stops playback. Otherwise it resumes the
                // service's current prayer when that prayer's library id matches this library.
                // Only if it does not match does it start the first prayer from LibraryRepository;
                // a null or empty list does nothing.
                if (AudioConnector.getService().isLibraryPlaying(LibraryViewHolder.this.library)) {
                    AudioConnector.getService().stop();
                } else {
                    Prayer lastPrayer = AudioConnector.getService().getCurrentPrayer();
                    if (lastPrayer != null && lastPrayer.getLibraryId().equals(LibraryViewHolder.this.library.getId())) {
                        AudioConnector.getService().play(lastPrayer);
                    } else {
                        List<Prayer> prayerList = LibraryRepository.getInstance().findPrayersByLibrary(LibraryViewHolder.this.library);
                        if (prayerList != null && prayerList.size() > 0) {
                            AudioConnector.getService().play(prayerList.get(0));
                        }
                    }
                }
            }
        });

        this.downloadedIndicator = itemView.findViewById(R.id.indicator_downloaded);
        this.downloadedIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BusEvent(1, LibraryViewHolder.this.library));
            }
        });

        this.downloadProgress = itemView.findViewById(R.id.download_progress);
        // Progress ring: a fixed red progress colour over a track colour from the theme's
        // downloaderBackgroundColor attribute.
        this.progressDrawable = new DownloadProgressDrawable();
        this.progressDrawable.setProgressColor(Color.rgb(255, 0, 0));
        this.progressDrawable.setTrackColor(ThemeUtils.getThemeColor(context, R.attr.downloaderBackgroundColor));
        this.downloadProgress.setImageDrawable(this.progressDrawable);

        this.shareButton = itemView.findViewById(R.id.shareLibraryBtn);
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new BusEvent(35, LibraryViewHolder.this.library));
            }
        });
    }

    private static void showSubscribeDialog(Fragment fragment, View view) {
        new SubscribeDialogFragment().show(fragment.getChildFragmentManager(), null);
    }

    private static void onBuyLibrary(Library library, View libraryView) {
        PayManager.getInstance().showPurchaseDialog(library);
    }

    /**
     * Shows pause while the audio service reports this library playing, play otherwise. It changes
     * only when a caller invokes it.
     */
    public void updatePlayPauseIcon() {
        if (AudioConnector.getService().isLibraryPlaying(library)) {
            this.playPauseButton.setImageResource(R.mipmap.library_pause);
        } else {
            this.playPauseButton.setImageResource(R.mipmap.library_play);
        }
    }

    /**
     * Branches on the toggle's checked state at click time: checked posts code 31, unchecked code
     * 33.
     */
    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (favoriteButton.getIsChecked()) {
                EventBus.getDefault().post(new BusEvent(31, LibraryViewHolder.this.library));
            } else {
                EventBus.getDefault().post(new BusEvent(33, LibraryViewHolder.this.library));
            }
        }
    };
}
