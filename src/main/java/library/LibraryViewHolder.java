/*
 * Holds the views of one library row and turns taps into actions. Taps on the row, the downloaded
 * indicator and the more button post BusEvent instances with codes 0, 1 and 2 on the default
 * EventBus, carrying the library that LibraryItem stores in the library field while binding; the
 * play button drives the audio service directly. Optional views are looked up by id and stay null
 * when the inflated layout lacks them, which LibraryItem checks before use.
 */
package library;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.adapter.AdapterBase;
import app.data.LibraryRepository;
import app.reader.ThemeUtils;
import app.util.BusEvent;
import app.drawable.DownloadProgressDrawable;
import org.greenrobot.eventbus.EventBus;
import app.fragment.FragmentAdapter;
import app.viewholder.BaseViewHolder;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.audio.AudioConnector;

public class LibraryViewHolder extends BaseViewHolder {


    /**
     * The view fields are package-private so LibraryItem can fill them during binding.
     */
    ImageView coverView;
    TextView titleView;
    TextView countView;
    ImageView downloadProgressView;
    RelativeLayout downloadLayout;
    ImageView moreButton;
    ImageView highlightedView;

    ImageButton playPauseButton;


    ImageView downloadedIndicator;

    DownloadProgressDrawable progressDrawable;

    /**
     * Set by LibraryItem.bindViewHolder; taps before the first bind carry a null library.
     */
    Library library;

    public LibraryViewHolder(final View view, final AdapterBase adapterBase) {
        super(view, adapterBase);

        FragmentActivity activity = ((FragmentAdapter) adapterBase).getFragment()
                                                                   .getActivity();
        this.titleView = view.findViewById(R.id.tvTitle);
        this.countView = view
                .findViewById(R.id.tvCount);
        this.coverView = view
                .findViewById(R.id.ivImage);

        this.downloadProgressView = view.findViewById(R.id.download_progress);
        // The progress drawable and more button are set up only when a progress view exists, so
        // such layouts must also contain the more button, which is used without a null check.
        if (this.downloadProgressView != null) {
            this.progressDrawable = new DownloadProgressDrawable();

            // Progress is drawn in red over a track coloured from the downloaderBackgroundColor
            // theme attribute.
            this.progressDrawable.setProgressColor(Color.rgb(255, 0, 0));
            this.progressDrawable.setTrackColor(ThemeUtils.getThemeColor(activity, R.attr.downloaderBackgroundColor));
            this.downloadProgressView.setImageDrawable(this.progressDrawable);


            this.moreButton = view.findViewById(R.id.more);
            this.moreButton.setOnClickListener(this.moreClickListener);
        }

        this.downloadLayout = view.findViewById(R.id.llDownload);
        this.downloadedIndicator = view.findViewById(R.id.indicator_downloaded);
        // The downloaded indicator doubles as a button that posts the code 1 event.
        if (this.downloadedIndicator != null) {
            this.downloadedIndicator.setOnClickListener(this.libraryClickListener);
        }

        this.playPauseButton = view.findViewById(R.id.play_pause_library);

        if (this.playPauseButton != null) {
            this.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap stops playback if this library is playing. Otherwise it plays the
                    // service's current prayer when that prayer belongs to this library, and
                    // failing that the first prayer the repository lists for it; a null or empty
                    // list does nothing.
                    if (AudioConnector.getService()
                                      .isLibraryPlaying(library)) {

                        AudioConnector.getService().stop();
                    } else {

                        Prayer prayer = AudioConnector.getService().getCurrentPrayer();
                        if (prayer != null
                                && prayer.getLibraryId()
                                         .equals(library.getId())) {

                            AudioConnector.getService().play(prayer);
                        } else {

                            List<Prayer> list = LibraryRepository.getInstance()
                                                                 .findPrayersByLibrary(library);

                            if (list != null && list.size() > 0) {
                                AudioConnector.getService().play(list.get(0));
                            }
                        }
                    }


                }
            });
        }

        this.highlightedView = itemView.findViewById(R.id.ivHighlighted);

        // Taps on the whole row go to onClick below.
        view.setOnClickListener(this);
    }


    public View.OnClickListener libraryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            EventBus.getDefault()
                           .post(new BusEvent(1,
                                   LibraryViewHolder.this.library));
        }
    };

    public View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Unlike the other two events, this one also carries the tapped view.
            EventBus.getDefault().post(
                    new BusEvent(2,
                            LibraryViewHolder.this.library, view));
        }
    };

    @Override
    public void onClick(final View view) {
        EventBus.getDefault().post(
                new BusEvent(0,
                        this.library));
    }

    /**
     * Callers check playPauseButton for null first, since layouts without it leave the field null.
     */
    public void updatePlayButton() {
        if (AudioConnector.getService().isLibraryPlaying(library)) {
            playPauseButton.setImageResource(R.mipmap.library_pause);
        } else {
            playPauseButton.setImageResource(R.mipmap.library_play);
        }
    }

}
