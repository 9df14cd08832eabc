package com.alvaza.matting;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.matting.internal.MattingerImpl;

import java.security.InvalidParameterException;

import garroro.ByteWriter;

/**
 * Mattinger factory.
 *
 */
public final class MattingerFactory {

    /**
     * Creates a Mattinger using the option specified.
     * <p>
     * Use it like this:
     * <pre><code class="language-java">
     *     Mattinger mattinger = MattingerFactory.getMattinger(new MattingerFactory.MattingerOption()
     *               .setModel(MattingerOption.SKY_MATTING, "{skyModelPath}", "{humanBodyModelPath}"));
     * </code></pre>
     *
     * @param option Options object that configures the mattinger's behavior（such as for model selection）
     * @return A Mattinger instance configured with the given options.
     */
    public static Mattinger getMattinger(MattingerOption option) {
        // The model is loaded right away. marshall throws InvalidParameterException here if either
        // model file does not exist.
        return new MattingerImpl(option);
    }

    /**
     * Options for configure Mattingers.
     */
    public static class MattingerOption {
        public static final int PORTRAIT_MATTING = 0;
        public static final int SKY_MATTING = 1;
        private String modelPath;
        private String secondModelPath;
        /**
         * Default model input size is 512 x 512. marshall writes these values.
         */
        private int inputWidth = 512;
        private int inputHeight = 512;
        private int modelType = PORTRAIT_MATTING;
        private String extraParams;

        public MattingerOption() {

        }

        /**
         * Set model files with {@link MattingerOption#PORTRAIT_MATTING} type, load model when use {@link MattingerFactory#getMattinger}.
         *
         * @param skyModelPath       Sky Matting model path.
         * @param humanoidModelPath  Humanoid model path.
         */
        public MattingerOption setModel(String skyModelPath, String humanoidModelPath){
            // This overload always selects PORTRAIT_MATTING.
            return setModel(PORTRAIT_MATTING, skyModelPath, humanoidModelPath);
        }

        /**
         * Set model files and matting type, load model when use {@link MattingerFactory#getMattinger}.
         * @param modelType          Set matting procession model type,must be {@link MattingerFactory.MattingerOption#SKY_MATTING} or {@link MattingerFactory.MattingerOption#PORTRAIT_MATTING}
         * @param skyModelPath       Sky Matting model path.
         * @param humanoidModelPath  Humanoid model path.
         */
        public MattingerOption setModel(int modelType, String skyModelPath, String humanoidModelPath) {
            this.modelType = modelType;
            this.modelPath = skyModelPath;
            this.secondModelPath = humanoidModelPath;
            return this;
        }

        /**
         * Set model files.
         *
         * @param modelPath       Sky Matting model path.
         * @param secondModelPath Humanoid model path.
         */
        public MattingerOption(String modelPath, String secondModelPath) {
            setModel(PORTRAIT_MATTING, modelPath, secondModelPath);
        }

        /**
         * Set model files and matting type.
         *
         * @param modelType       matting procession model type
         * @param modelPath       Sky Matting model path.
         * @param secondModelPath Humanoid model path.
         */
        public MattingerOption(int modelType, String modelPath, String secondModelPath) {
            setModel(modelType, modelPath, secondModelPath);
        }

        /**
         * Serialises the options for native init. Both paths must pass FileUtils.isExist with the
         * app context, or InvalidParameterException is thrown. The writer is released in finally
         * on either outcome, after toByteArray has produced the result.
         */
        public byte[] marshall() {
            ByteWriter writer = ByteWriter.obtain();
            try {

                if (FileUtils.isExist(EnhanceVideoEditor.getAppContext(), modelPath) && FileUtils.isExist(EnhanceVideoEditor.getAppContext(), secondModelPath)) {
                    // Field order is type, second path, first path, width, height, extraParams.
                    // The bytes are read back in this order, so keep it.
                    writer.writeInt(modelType);
                    // The humanoid path is written before the sky path.
                    writer.writeString(secondModelPath);
                    writer.writeString(modelPath);
                    writer.writeInt(inputWidth);
                    writer.writeInt(inputHeight);
                    writer.writeString(extraParams);
                    return writer.toByteArray();
                } else {
                    throw new InvalidParameterException("Matting model not exists.");
                }
            } finally {
                writer.release();
            }

        }

    }
}
