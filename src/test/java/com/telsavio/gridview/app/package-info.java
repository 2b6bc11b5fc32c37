/**
 * Job tests: the app as on a device, views drawn and animated for real (standin.AppHost draws the frames).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.telsavio.gridview.app;

import org.robolectric.annotation.GraphicsMode;
