/*
 * Holds the tone catalogue as public static int constants. TonePlayer.getFields reads this nested
 * class by reflection, so every public field becomes one list entry: its name supplies the title
 * and file name, and its value is opened as a raw resource id.
 */
package tones.latchiyam.com.ayypan;

public final class ToneResources {

    public static final class RawTones {
        public static final int aanantham=0x7f060000;
        public static final int achan_kovil_arase=0x7f060001;
        public static final int achankovil=0x7f060002;
        public static final int arul_manakum=0x7f060003;
        public static final int audio=0x7f060004;
        public static final int audio1=0x7f060005;
        public static final int ayyan_arul=0x7f060006;
        public static final int ayyapanani_kanan=0x7f060007;
        public static final int kaadu_malai=0x7f060008;
        public static final int kaaththu_rakshikkanum=0x7f060009;
        public static final int kannimola_best_line=0x7f06000a;
        public static final int oru_manathodu=0x7f06000b;
        public static final int palikkattu_sabarimalaiku=0x7f06000c;
        public static final int sami_saranam=0x7f06000d;
        public static final int vetrikkarulum=0x7f06000e;
        public static final int villaali_veerane=0x7f06000f;
    }
}
