/**
 * Marks this package as exported by the OSGi bundle, versioned 2.20.1.
 */
@Export
@Version("2.20.1")
package com.nortevik.client.jdbc42.internal.slf4j.impl;

import org.osgi.annotation.bundle.Export;
import org.osgi.annotation.versioning.Version;
