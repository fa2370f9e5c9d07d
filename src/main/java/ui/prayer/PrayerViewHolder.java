package ui.prayer;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import app.adapter.AdapterBase;
import app.drawable.DownloadProgressDrawable;
import app.reader.ThemeUtils;
import app.util.BusEvent;
import app.viewholder.BaseViewHolder;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.allinone.R;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;

/**
 * Views of a prayer row. A tap on the row opens the prayer's text (event 8); the play button
 * plays or stops the prayer.
 */
public class PrayerViewHolder extends BaseViewHolder {

    ImageView playButton;
    View stateView;
    TextView titleView;
    View highlightView;
    ImageView downloadProgress;
    ImageView downloadedIndicator;
    DownloadProgressDrawable progressView;

    /**
     * Set by PrayerItem on each bind; the listeners read it when clicked.
     */
    Prayer prayer;

    public PrayerViewHolder(View view, AdapterBase adapter) {
        super(view, adapter);
        this.playButton = view.findViewById(R.id.play_pause_prayer);
        this.stateView = view.findViewById(R.id.prayer_state);
        this.titleView = view.findViewById(R.id.title);
        this.highlightView = view.findViewById(R.id.ivHighlighted);
        this.downloadedIndicator = view.findViewById(R.id.indicator_downloaded);

        this.downloadProgress = view.findViewById(R.id.download_progress);
        this.progressView = new DownloadProgressDrawable();
        this.progressView.setProgressColor(Color.rgb(255, 0, 0));
        this.progressView.setTrackColor(ThemeUtils.getThemeColor(view.getContext(), R.attr.downloaderBackgroundColor));
        this.downloadProgress.setImageDrawable(this.progressView);

        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current prayer stops while it plays or loads; any other tap plays this one.
                AudioService service = AudioConnector.getService();
                Prayer current = service.getCurrentPrayer();
                if (current != null && current.getId().equals(prayer.getId()) && service.isPlaying()) {
                    service.stop();
                } else {
                    service.play(prayer);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        EventBus.getDefault().post(new BusEvent(8, this.prayer));
    }
}
