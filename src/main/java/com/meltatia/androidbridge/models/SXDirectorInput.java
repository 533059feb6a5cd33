package com.meltatia.androidbridge.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * What the engine renders: a project and the rendering parameters. It travels between screens and
 * to the export service as a Parcelable, keeping the project's own class, and reaches the engine
 * as JSON ({@link #toJson()}).
 */
public class SXDirectorInput<T extends SXProject> implements Parcelable {

    private static final Gson GSON = new Gson();

    public T project;
    public Parameters parameters = new Parameters();

    /**
     * Starts an empty project of the given class, which needs a no-argument constructor.
     */
    public SXDirectorInput(Class<T> projectClass) {
        try {
            project = projectClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create a project of " + projectClass, e);
        }
    }

    public SXDirectorInput(T project) {
        this.project = project;
    }

    @SuppressWarnings("unchecked")
    protected SXDirectorInput(Parcel in) {
        try {
            Class<T> projectClass = (Class<T>) Class.forName(in.readString());
            project = GSON.fromJson(in.readString(), projectClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        parameters = GSON.fromJson(in.readString(), Parameters.class);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(project.getClass().getName());
        dest.writeString(GSON.toJson(project));
        dest.writeString(GSON.toJson(parameters));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SXDirectorInput> CREATOR = new Creator<SXDirectorInput>() {
        @Override
        public SXDirectorInput createFromParcel(Parcel in) {
            return new SXDirectorInput(in);
        }

        @Override
        public SXDirectorInput[] newArray(int size) {
            return new SXDirectorInput[size];
        }
    };

    /**
     * Rendering size in pixels, set by the preview and the exporter, and the aspect ratio name:
     * "large" is 16:9, anything else square.
     */
    public static class Parameters {
        public int width;
        public int height;
        public String aspect_ratio = "square";

        /**
         * @return {width, height} parts of the aspect ratio, e.g. {16, 9}
         */
        public double[] getRatio() {
            return "large".equals(aspect_ratio) ? new double[]{16, 9} : new double[]{1, 1};
        }
    }
}
