/*
 * Adapter entry for one library row: binds the title, plural prayer count, highlight mark, cover
 * image, download state and play button onto a LibraryViewHolder. It also handles download and
 * playback events, which LibraryAdapter forwards while the row is visible. bindViewHolder stores
 * the holder and context that those callbacks use, and the callbacks touching views return early
 * while no holder is bound or the layout lacks the view. The layout resource is chosen per
 * instance, so the same class serves layouts with and without download and play views.
 */
package library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import audio.TaggedValue;

import java.util.List;

import app.adapter.AdapterBase;
import app.data.DaoHelper;
import app.data.LibraryRepository;
import app.reader.ThemeUtils;
import app.rest.RestClient;
import app.util.IntDigestKey;
import app.audiodownload.DownloadService;
import app.fragment.FragmentAdapter;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;
import ru.calrerel.library.audio.AudioService;
import app.selection.BaseSelectionAdapter;
import units.UnitConverter;

public class LibraryItem extends BaseSelectionAdapter<LibraryViewHolder> implements
        DownloadService.LibraryDownloadListener, AudioService.PlaybackListener {

    private Library library;
    private long prayerCount;
    private int layoutId;

    private LayoutInflater inflater;
    private LibraryViewHolder holder;
    private Context context;

    public LibraryItem(final Library library) {
        this.layoutId = R.layout.library_item;
        this.library = library;

        // The prayer count comes from one database count query on the library id and is not
        // refreshed on later binds.
        this.prayerCount = DaoHelper.countRaw(Prayer.class, "WHERE LIBRARY_ID = ?", library.getId().toString());
    }


    /**
     * Same as the one-argument constructor, but the caller's layout decides which optional views
     * the holder will find.
     */
    public LibraryItem(final Library library, final int layoutId) {
        this.layoutId = layoutId;
        this.library = library;
        this.prayerCount = DaoHelper.countRaw(Prayer.class, "WHERE LIBRARY_ID = ?", library.getId().toString());
    }


    @Override
    public void bindViewHolder(final AdapterBase adapter, final LibraryViewHolder holder, final int position, List payloads) {
        // Kept so event callbacks update whichever holder was bound last.
        this.holder = holder;
        FragmentAdapter fragmentAdapter = (FragmentAdapter) adapter;

        // Set together with the holder, so callbacks that pass the holder check also have a
        // context for theme drawables.
        this.context = fragmentAdapter.getFragment().getActivity();

        library.refresh();

        holder.titleView.setText(getLibrary().getTitle());
        long prayerCount = getPrayerCount();

        int id = R.string.library_prayers_count3;

        // The last digit selects the plural string, except in the teens of each hundred, which
        // take count3. For example, 21 gives count1, 34 gives count2, and 12, 17 or 40 give count3.
        long n = prayerCount % 100 / 10 == 1 ? 0 : prayerCount % 10;

        if (n == 1) {
            id = R.string.library_prayers_count1;
        } else if ((n > 1) && (n < 5)) {
            id = R.string.library_prayers_count2;
        }

        if (!AppActivity.isTablet()) {

            // Posting runs after the title is laid out, when getLineCount is valid. A one-line
            // title gets a -2dp top margin and the count -5dp; a longer title gets -4dp and the
            // count +4dp. The runnable reads the holder field when it runs, so it adjusts the
            // holder bound most recently.
            holder.titleView.post(new Runnable() {
                @Override
                public void run() {

                    final LinearLayout.LayoutParams layoutPrayerCount = (LinearLayout.LayoutParams) LibraryItem.this.holder.countView.getLayoutParams();
                    layoutPrayerCount.setMargins(0, 0, 0, 0);
                    final LinearLayout.LayoutParams layoutLibraryTitle = (LinearLayout.LayoutParams) LibraryItem.this.holder.titleView.getLayoutParams();

                    if (LibraryItem.this.holder.titleView.getLineCount() == 1) {

                        layoutPrayerCount.setMargins(0,
                                (int) UnitConverter.dpToPx(context.getResources(), -5),
                                0, 0);

                        layoutLibraryTitle.setMargins(0,
                                (int) UnitConverter.dpToPx(context.getResources(), -2),
                                0, 0);
                    } else {
                        layoutLibraryTitle.setMargins(0,
                                (int) UnitConverter.dpToPx(context.getResources(), -4),
                                0, 0);
                        layoutPrayerCount.setMargins(0,
                                (int) UnitConverter.dpToPx(context.getResources(), 4),
                                0, 0);
                    }

                    LibraryItem.this.holder.titleView.setLayoutParams(layoutLibraryTitle);
                    LibraryItem.this.holder.countView.setLayoutParams(layoutPrayerCount);

                }
            });
        }

        // The count appears only if the chosen string resource holds a format specifier that
        // accepts a long, such as %d.
        holder.countView.setText(String.format(this.context
                .getString(id), prayerCount));

        holder.countView.invalidate();

        holder.library = library;

        refreshDownloadState();

        if (this.holder.highlightedView != null) {

            // A null highlight flag counts as not highlighted; INVISIBLE keeps the mark's space so
            // the row does not shift.
            if (Boolean.TRUE.equals(library.getIsHighlighted())) {
                this.holder.highlightedView.setVisibility(View.VISIBLE);
            } else {
                this.holder.highlightedView.setVisibility(View.INVISIBLE);
            }
        }

        // The cover is fetched by library id; the cover version is passed as Glide's signature,
        // which takes part in the cache key, so a new version is not served from an older cached
        // image. The theme's primary colour drawable shows until loading ends.
        final String url = String.format(RestClient.getServerUrl() + "api/v2/picture.php?level=2&id=%s", getLibrary().getId());
        Glide.with(
                fragmentAdapter.getFragment())

                .load(url)
                .signature(new IntDigestKey(library.getCoverVersion()))
                .centerCrop()
                .placeholder(ThemeUtils.getThemeDrawable(this.context, R.attr.colorPrimary))

                .into(holder.coverView);

        if (this.holder.playPauseButton != null) {
            this.holder.updatePlayButton();
        }

    }

    private void refreshDownloadState() {

        // Needs a bound holder, which is used without a null check. Rows without a progress view
        // show no download state. Both views are hidden first; a running download shows only the
        // progress view, otherwise onLibraryChanged decides on the downloaded indicator.
        if (this.holder.downloadProgressView != null) {
            this.holder.downloadProgressView.setVisibility(View.GONE);
            this.holder.downloadedIndicator.setVisibility(View.GONE);

            if (DownloadService.getInstance().isLibraryDownloading(
                    this.library)) {
                this.holder.downloadProgressView.setVisibility(View.VISIBLE);
            } else {
                this.onLibraryChanged(this.library);
            }
        }
    }

    @Override
    public LibraryViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup viewGroup) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(viewGroup.getContext());
        }

        return new LibraryViewHolder(this.inflater.inflate(getLayoutRes(), viewGroup, false), adapter);
    }

    public long getPrayerCount() {
        return this.prayerCount;
    }

    public Library getLibrary() {
        return this.library;
    }

    /**
     * Only the library id is compared, so items with different layouts for the same library are
     * equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof LibraryItem) {
            LibraryItem item = (LibraryItem) obj;

            return this.library.getId().equals(item.getLibrary().getId());
        }

        return false;
    }

    @Override
    public int getLayoutRes() {
        return this.layoutId;
    }

    @Override
    public void onLibraryStarted(Library library) {
        if (holder == null || holder.downloadProgressView == null) {
            return;
        }
        // A starting download replaces the downloaded indicator with the progress view.
        this.holder.downloadedIndicator.setVisibility(View.GONE);
        this.holder.downloadProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLibraryProgress(final Library library, final long totalBytes,
                                  final long bytesReceived, final int level) {
        if (this.holder != null && this.holder.downloadProgressView != null) {

            // The level is applied to the drawable as given, and the view is redrawn to show it.
            this.holder.progressDrawable.setLevel(level);
            this.holder.downloadProgressView.invalidate();
        }

    }


    @Override
    public void onLibraryFailed(Library library, int code, String reason) {

    }


    @Override
    public void onLibraryDownloaded(Library library) {

    }

    @Override
    public void onLibraryChanged(Library library) {
        if (holder == null || holder.downloadProgressView == null) {
            return;
        }
        this.holder.downloadProgressView.setVisibility(View.GONE);

        // A type below zero leaves the indicator as it was; 1 shows the internalIcon theme
        // drawable, 2 the sdIcon one, and any other non-negative type shows the indicator with its
        // current image.
        int type = LibraryRepository.getInstance().getDownloadType(this.library);

        if (type > -1) {
            holder.downloadedIndicator.setVisibility(View.VISIBLE);

            switch (type) {
                case 1:

                    holder.downloadedIndicator.setImageDrawable(ThemeUtils.getThemeDrawable(context, R.attr.internalIcon));
                    break;
                case 2:
                    holder.downloadedIndicator.setImageDrawable(ThemeUtils.getThemeDrawable(context, R.attr.sdIcon));
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onPlaybackStateChanged(Prayer prayer, TaggedValue state) {

        if (this.holder == null || this.holder.playPauseButton == null) {
            return;
        }

        // Tags 8 and 9 refresh the play icon and 11 re-reads the download state; other tags are
        // ignored. Because of the early return above, rows without a play button never refresh
        // download state here.
        switch (state.getTag()) {
            case 8:

                holder.updatePlayButton();
                break;
            case 9:

                holder.updatePlayButton();
                break;

            case 11:

                refreshDownloadState();
                break;
            default:
                break;

        }
    }
}
