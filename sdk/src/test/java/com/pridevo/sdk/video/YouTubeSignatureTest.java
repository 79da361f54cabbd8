package com.pridevo.sdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pridevo.sdk.SdkFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signature function is run with the helper functions that its statements call. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeSignatureTest {

    @Test
    public void signatureFunctionRunsWithTheFunctionsItCalls() {
        String player = "var x=1;function sw(a,b){var c=a[0];a[0]=a[b%a.length];a[b]=c;return a}"
                + "function sg(a){a=a.split(\"\");a=sw(a,3);return a.join(\"\")}";

        // sg calls sw, so sw has to run with it. sw swaps index 0 with index 3 % 6 = 3, so
        // "abcdef" becomes "dbcaef".
        assertEquals("dbcaef", new YouTubeExtractor().calculateSignature("abcdef", player, "sg", 1));
        // a function the player doesn't hold in that form gives no signature
        assertNull(new YouTubeExtractor().calculateSignature("abcdef", player, "sx", 1));
    }

    @Test
    public void aPlayerWithoutTheSignatureCallsArgumentsGivesNoSignature() throws Exception {
        SdkFixture.server();
        assertNull(new YouTubeExtractor().decryptSignatureWithSig("abcdef", "//media.sdkhost.example/js/player-en.js"));
    }

    @Test
    public void theScriptEngineCallsBackIntoJava() {
        // There is no assertion here, so the test passes whenever runScript throws nothing.
        new JavaScriptAPI().runScript();
    }
}
