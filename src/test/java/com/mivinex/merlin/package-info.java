/**
 * The app's tests. Conscrypt is off: the in-process stand-in's FTPS server needs the JDK's own TLS.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.mivinex.merlin;

import org.robolectric.annotation.ConscryptMode;
