// Stand-in for the sound device, part two: registers JMF's Java Sound capture device on the
// stand-in (stubs/sound/asoundrc) with the formats that device takes at 8 kHz mono, 8 and 16 bit,
// as a JMF installation registers a sound card's; JMF writes it to the jmf.properties it finds
// beside its jar (README, "unnamed: message board, voice chat, serial-number window").
import javax.media.*;
import javax.media.format.AudioFormat;
CaptureDeviceManager.addDevice(new CaptureDeviceInfo("JavaSound audio capture", new MediaLocator("javasound://8000"),
    new Format[] {new AudioFormat(AudioFormat.LINEAR, 8000, 8, 1), new AudioFormat(AudioFormat.LINEAR, 8000, 16, 1)}));
CaptureDeviceManager.commit();
/exit
