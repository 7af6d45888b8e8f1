package com.galvirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvirex.ui.LayersScreenViewInterface;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    @Test
    public void startsWithTheShippedStartPage() throws Exception {
        start(null);
        assertEquals("http://localhost/index.html", url(viewStack().getActiveWebView()));
        assertTrue(viewStack().getActiveScreen() instanceof LayersScreenViewInterface);
    }
}
