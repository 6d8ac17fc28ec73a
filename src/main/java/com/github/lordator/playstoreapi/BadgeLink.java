/*
 * Holds one optional string, link, as protobuf field 2, and converts it to and from the wire
 * format through the lite message runtime. Presence is tracked by bit 0x1 of bitField0_ rather
 * than by the string itself, so an empty string that was set on purpose is still written. Outside
 * code can change a message only through BadgeLinkBuilder, which calls copyOnWrite and then the
 * private setters on its instance. Parsing starts at the static parseFrom methods, which pass the
 * frozen DEFAULT_INSTANCE to the runtime, and the runtime then drives dynamicMethod to create,
 * merge and fill instances.
 */
package com.github.lordator.playstoreapi;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

public final class BadgeLink extends
    GeneratedMessageLite<BadgeLink, BadgeLink.BadgeLinkBuilder> implements
    BadgeLinkOrBuilder {
  /**
   * Starts link_ as the empty string so getLink never returns null, even when hasLink is false;
   * because DEFAULT_INSTANCE is built here, that empty string is also the value clearLink
   * restores.
   */
  private BadgeLink() {
    link_ = "";
  }
  /**
   * Presence bits; bit 0x1 records whether link was set, which the string value alone cannot show
   * when it is empty.
   */
  private int bitField0_;
  public static final int LINK_FIELD_NUMBER = 2;
  private String link_;
  /**
   * <code>optional string link = 2;</code>
   */
  @Override
  public boolean hasLink() {
    return ((bitField0_ & 0x00000001) == 0x00000001);
  }
  /**
   * <code>optional string link = 2;</code>
   */
  @Override
  public String getLink() {
    return link_;
  }
  /**
   * <code>optional string link = 2;</code>
   */
  @Override
  public ByteString
      getLinkBytes() {
    // Encodes link_ to UTF-8 again on each call; no byte form is cached.
    return ByteString.copyFromUtf8(link_);
  }
  /**
   * <code>optional string link = 2;</code>
   */
  private void setLink(
      String value) {
    // Rejects null to keep link_ non-null; the presence bit is set only after the check, so a
    // failed call leaves the message unchanged.
    if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
    link_ = value;
  }
  /**
   * <code>optional string link = 2;</code>
   */
  private void clearLink() {
    // Clears the presence bit and restores the default instance's empty string, so afterwards
    // hasLink is false and getLink returns "".
    bitField0_ = (bitField0_ & ~0x00000001);
    link_ = getDefaultInstance().getLink();
  }
  /**
   * <code>optional string link = 2;</code>
   */
  private void setLinkBytes(
      ByteString value) {
    if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
    // Decodes the bytes as UTF-8 and keeps only the resulting string.
    link_ = value.toStringUtf8();
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output)
                      throws java.io.IOException {
    // Writes field 2 only when its presence bit is set, then appends the unknown fields kept from
    // parsing so they survive a round trip.
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      output.writeString(2, getLink());
    }
    unknownFields.writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 marks the size as not yet computed; any other value is the cached result.
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) == 0x00000001)) {
      // Tag, length prefix and UTF-8 bytes: for link "abc" this is 1 + 1 + 3 = 5 bytes.
      size += CodedOutputStream
        .computeStringSize(2, getLink());
    }
    size += unknownFields.getSerializedSize();
    memoizedSerializedSize = size;
    return size;
  }

  public static BadgeLink parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    // Each parseFrom overload passes DEFAULT_INSTANCE as the prototype; the runtime makes a new
    // instance from it and fills it through the MERGE_FROM_STREAM case of dynamicMethod.
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static BadgeLink parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static BadgeLink parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static BadgeLink parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static BadgeLink parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static BadgeLink parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static BadgeLink parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length first and then exactly that many bytes as one message, so several
    // messages can follow each other on one stream.
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static BadgeLink parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static BadgeLink parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static BadgeLink parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static BadgeLinkBuilder newBuilder() {
    // A new builder starts with no link set; the prototype overload then merges the given
    // message's set fields on top.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static BadgeLinkBuilder newBuilder(BadgeLink prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }

  public static final class BadgeLinkBuilder extends
      GeneratedMessageLite.Builder<
        BadgeLink, BadgeLinkBuilder> implements
      BadgeLinkOrBuilder {
    // Construct using com.github.lordator.playstoreapi.BadgeLink.newBuilder()
    private BadgeLinkBuilder() {
      super(DEFAULT_INSTANCE);
    }

    /**
     * <code>optional string link = 2;</code>
     */
    @Override
    public boolean hasLink() {
      return instance.hasLink();
    }
    /**
     * <code>optional string link = 2;</code>
     */
    @Override
    public String getLink() {
      return instance.getLink();
    }
    /**
     * <code>optional string link = 2;</code>
     */
    @Override
    public ByteString
        getLinkBytes() {
      return instance.getLinkBytes();
    }
    /**
     * <code>optional string link = 2;</code>
     */
    public BadgeLinkBuilder setLink(
        String value) {
      // copyOnWrite runs before every change so a message this builder already returned from build
      // is not altered afterwards.
      copyOnWrite();
      instance.setLink(value);
      return this;
    }
    /**
     * <code>optional string link = 2;</code>
     */
    public BadgeLinkBuilder clearLink() { copyOnWrite();
      instance.clearLink();
      return this;
    }
    /**
     * <code>optional string link = 2;</code>
     */
    public BadgeLinkBuilder setLinkBytes(
        ByteString value) {
      copyOnWrite();
      instance.setLinkBytes(value);
      return this;
    }
  }
  /**
   * Single entry point the lite runtime calls with a MethodToInvoke; arg0 and arg1 carry the
   * inputs of the chosen case.
   */
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new BadgeLink();
      }
      case IS_INITIALIZED: {
        // A non-null result reports the message as initialized; with only an optional field it
        // always is.
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Nothing needs freezing: the only field is an immutable String.
        return null;
      }
      case NEW_BUILDER: {
        return new BadgeLinkBuilder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        BadgeLink other = (BadgeLink) arg1;
        // visitString picks the resulting link from both sides' presence flags and values; in a
        // merge the other message's link wins when it has one.
        link_ = visitor.visitString(
            hasLink(), link_,
            other.hasLink(), other.link_);
        // Only a merge carries presence over; ORing keeps a field set if either side had it.
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input =
            (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // readTag returns 0 at the end of input, which ends the loop.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown tags are stored for later writeTo; parseUnknownField returns false on an
                // end-group tag, which also ends this message.
                if (!parseUnknownField(tag, input)) {
                  done = true;
                }
                break;
              }
              // Field 2 with wire type 2 (length-delimited): (2 << 3) | 2 = 18. A later occurrence
              // overwrites the earlier string.
              case 18: {
                String s = input.readString();
                bitField0_ |= 0x00000001;
                link_ = s;
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Errors leave the loop wrapped in RuntimeException with this partly filled message
            // attached; plain IOExceptions are first turned into InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // After the parse loop ends, control falls through into this case; the parsed data lives in
      // this instance, not in the returned default.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile PARSER lets later calls skip the lock, and the
        // second null check stops two threads from each creating a parser.
        if (PARSER == null) {
          synchronized (BadgeLink.class) {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<
                  BadgeLink>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }


  private static final BadgeLink DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new BadgeLink();
    // Frozen before first use, since every newBuilder and parseFrom call starts from this
    // instance.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static BadgeLink getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<BadgeLink> PARSER;

  public static Parser<BadgeLink> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
