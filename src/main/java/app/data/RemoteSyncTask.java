/*
 * A background step that downloads the rubric catalogue and then the recommendation groups through
 * RestClient, and writes each one into the database through DatabaseUpdater. It returns true
 * unless the base loader's check fails or a request throws IOException.
 */
package app.data;

import android.content.Context;

import java.io.IOException;

import retrofit2.Response;

import ru.calrerel.library.rest.model.ResponseData;
import ru.calrerel.library.rest.model.alldata.RubricApiResponse;
import ru.calrerel.library.rest.model.necessary.NecessaryGroupResponse;

import app.rest.RestClient;
import app.util.Logger;

public class RemoteSyncTask extends ContextBoundLoader {

    public RemoteSyncTask(Context context) {
        super(context);
    }

    @Override
    protected Boolean load(Context context) {
        // When the base check fails, no network request is made.
        if (!super.load(context)) return false;

        RestClient client = new RestClient();
        try {
            // A null, unsuccessful or empty rubric response is skipped silently, and the
            // recommendations request still runs. Only an IOException makes the result false.
            Response<ResponseData<RubricApiResponse>> response = client.getRubricLibraries(context);
            if (response != null && response.isSuccessful() && response.body() != null)
                DatabaseUpdater.getInstance().fillFromResponse(context, response.body(), false);

            Response<ResponseData<NecessaryGroupResponse>> necessaryResponse =
                    client.getRecommendations();
            if (necessaryResponse != null && necessaryResponse.isSuccessful() && necessaryResponse.body() != null)
                DatabaseUpdater.getInstance().fillNecessary(necessaryResponse.body());

        } catch (IOException e) {
            // Either request can land here. If the rubric data was already written and the
            // recommendations request then throws, that rubric data stays in the database even
            // though the task reports false.
            Logger.error("Can't retrieve data from server");
            return false;
        }

        return true;
    }
}
