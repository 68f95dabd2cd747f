/*
 * Turns failures into text for callers. HTTP codes go to HttpStatus. Retrofit error bodies are
 * decoded into an ApiErrors and returned as its string list. Job-queue cancel reasons map to fixed
 * English messages.
 */
package net.ralvavan.noe.client;

import com.birbit.android.jobqueue.CancelReason;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;

import net.ralvavan.noe.model.entity.ApiErrors;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ClientFailReason {

    public static String FromHttpCode(int code) {
        return HttpStatus.getStatusText(code);
    }

    public static List<String> ParseError(Retrofit retrofit, Response<?> response) {
        // The converter comes from the Retrofit instance's registered factories, so error bodies
        // are parsed with the same format as normal responses.
        Converter<ResponseBody, ApiErrors> converter = retrofit.responseBodyConverter(ApiErrors.class, new Annotation[0]);
        ApiErrors errors;

        try {
            // Both I/O and other conversion failures are caught below. Instead of throwing, they
            // return the error list of a new, empty ApiErrors.
            errors = converter.convert(response.errorBody());
        } catch (IOException e) {
            e.printStackTrace();
            return new ApiErrors().getErrors();
        }catch(Exception e){
            e.printStackTrace();
            return new ApiErrors().getErrors();
        }
        return errors.getErrors();
    }

    // Maps a job result code to a readable message
    public static String FromJobCode(int code) {
        switch (code) {
            case CancelReason.SINGLE_INSTANCE_ID_QUEUED: return "Single instance ID qued";
            case CancelReason.SINGLE_INSTANCE_WHILE_RUNNING: return "Single instance while running";
            case CancelReason.CANCELLED_VIA_SHOULD_RE_RUN: return "Cancelled via should be run";
            case CancelReason.REACHED_RETRY_LIMIT: return "Reached retry limit";
            case CancelReason.CANCELLED_WHILE_RUNNING: return "Cancelled while running";
        }
        // Any code other than the five cancel reasons above, such as a new library constant, falls
        // through to this message.
        return "Unknown error";
    }
}
