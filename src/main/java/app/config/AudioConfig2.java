/*
 * Holds six audio settings in one int array, with a getter and setter per slot, so a recording
 * setup can read and compare them or pass them on together through getValues. A new instance is
 * all zeros until resetDefaults or the array constructor fills it, and equals compares every slot.
 */
package app.config;

import java.io.Serializable;
import java.util.Locale;

public class AudioConfig2 implements Serializable
{
    // sample rate, encoding, playback rate, channels, bitrate, bit depth
    private final int[] values = new int[6];

    public AudioConfig2()
    {

    }

    public AudioConfig2(int[] values)
    {
        this();
        // Copies values.length entries. A shorter array leaves the remaining slots at 0, and an
        // array longer than 6 makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    public int getBitDepth()
    {
        return values[5];
    }

    public void setBitDepth(int bitDepth)
    {
        values[5] = bitDepth;
    }

    /**
     * @return 获得BitRate
     */
    public int getBitrate()
    {
        return values[4];
    }

    /**
     * @param bitRate 设置bitRate
     */
    public void setBitrate(int bitRate)
    {
        // Bitrate never drops below 8192: setBitrate(4000) stores 8192, while 65536 is kept as is.
        values[4] = Math.max(8192, bitRate);
    }

    public void setEncoding(int encoding)
    {
        this.values[1] = encoding;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof AudioConfig2) {
            AudioConfig2 varsObj = (AudioConfig2) obj;
            return getSampleRate() == varsObj.getSampleRate()
                && values[1] == varsObj.values[1]
                && getPlaybackRate() == varsObj.getPlaybackRate()
                && getChannels() == varsObj.getChannels()
                && getBitDepth() == varsObj.getBitDepth()
                && getBitrate() == varsObj.getBitrate();
        }
        return false;
    }

    /**
     * @return 获得所以值
     */
    public int[] getValues()
    {
        // Returns the live array, so writes into it change this config and skip the bitrate floor.
        return values;
    }

    public int getSampleRate()
    {
        return values[0];
    }

    public void setSampleRate(int sampleRate)
    {
        this.values[0] = sampleRate;
    }

    public int getChannels()
    {
        return values[3];
    }

    public void setChannels(int channels)
    {
        this.values[3] = channels;
    }

    public int getPlaybackRate()
    {
        return values[2];
    }

    public void setPlaybackRate(int playbackRate)
    {
        this.values[2] = playbackRate;
    }

    public void resetDefaults()
    {
        setSampleRate(44100);
        setEncoding(1);
        setPlaybackRate(44100);
        setChannels(2);
        setBitrate(65536);
        setBitDepth(16);
    }

    @Override
    public String toString()
    {
        // Formats with the default locale and shows only bitrate, sample rate and channels.
        return String.format(Locale.getDefault(), "bitrate:%d,sample rate:%d,channels:%d", getBitrate(), getSampleRate(), getChannels());
    }
}
