/*
 * Callback interface that receives a result Bundle in one method.
 */
package com.lorvario.first.mqtt;

import android.os.Bundle;

public interface CallbackBundle {
	void callback(Bundle resultBundle);
}
