package com.github.lordator.playstoreapi;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface BadgeLinkOrBuilder extends MessageLiteOrBuilder {

  /**
   * <code>optional string link = 2;</code>
   */
  boolean hasLink();

  /**
   * <code>optional string link = 2;</code>
   */
  String getLink();

  /**
   * <code>optional string link = 2;</code>
   */
  ByteString getLinkBytes();
}
