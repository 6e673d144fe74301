package com.parse;

// This class is used to disable the GCM Service
public class DisableGCMHack {

    /**
     * Static call that changes the push type kept in ManifestInfo for the whole process.
     */
    public static void disableParseGCM() {
        ManifestInfo.setPushType(PushType.PPNS);
    }

}
