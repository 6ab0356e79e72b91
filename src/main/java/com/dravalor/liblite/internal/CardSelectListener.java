package com.dravalor.liblite.internal;

import com.dravalor.nix.protobuf.MTMessageBuilder;

/**
 * Receives the option whose remove button was pressed.
 */
public interface CardSelectListener {
	void onCardSelected(MTMessageBuilder.CardOption option);
}
