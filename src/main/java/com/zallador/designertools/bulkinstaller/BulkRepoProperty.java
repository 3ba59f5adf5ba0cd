/*
 * Implements IComplexProperty with an empty body, adding no fields or methods.
 */
package com.zallador.designertools.bulkinstaller;

import com.wm.distman.install.props.IComplexProperty;

public class BulkRepoProperty implements IComplexProperty {
}
