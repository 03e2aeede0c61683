/*
 * Key event state: a character, ctrl, shift and alt flags and a byte code, saved and restored
 * through TaggedBuffer by the visitor methods. visitObject writes all five fields under tags 1 to
 * 5, and visitField reads back one field per call according to its tag, ignoring unknown tags; the
 * handled flag is not saved.
 */
package app.input;

import app.settings.TaggedBuffer;
import app.settings.TaggedVisitor;

public class KeyState
  implements TaggedVisitor
{
  private boolean ctrlDown;
  private boolean shiftDown;
  private boolean altDown;
  /**
   * -1 means no code; setCtrlDown also resets it to this.
   */
  private byte code = -1;
  private char key;
  public boolean handled;
  
  public KeyState(char key)
  {
    this.key = key;
  }
  
  public KeyState() {}
  
  public int getCode()
  {
    return this.code;
  }
  
  public char getKey()
  {
    return this.key;
  }
  
  public boolean isAltDown()
  {
    return this.altDown;
  }
  
  public boolean isCtrlDown()
  {
    return this.ctrlDown;
  }
  
  public boolean isShiftDown()
  {
    return this.shiftDown;
  }
  
  public void setAltDown(boolean altDown)
  {
    this.altDown = altDown;
  }
  
  /**
   * Only the low byte is kept, so setCode(200) makes getCode return -56.
   */
  public void setCode(int code)
  {
    this.code = ((byte)code);
  }
  
  public void setCtrlDown(boolean ctrlDown)
  {
    this.ctrlDown = ctrlDown;
    this.code = ((byte)-1);
  }
  
  public void setShiftDown(boolean shiftDown)
  {
    this.shiftDown = shiftDown;
  }
  
  @Override
  public void visitField(TaggedBuffer buffer, byte tag, boolean flag)
  {
    switch (tag)
    {
    case 1: 
      this.key = buffer.readCharField();
      return;
    case 2: 
      this.ctrlDown = buffer.readBooleanField();
      return;
    case 3: 
      this.shiftDown = buffer.readBooleanField();
      return;
    case 4: 
      this.code = buffer.readByteField();
      return;
    case 5: 
      this.altDown = buffer.readBooleanField();
      return;
    }
  }
  
  @Override
  public void visitObject(TaggedBuffer buffer, boolean flag)
  {
    // Alt, tag 5, is written before code, tag 4; visitField picks the field by tag, not by
    // position.
    buffer.writeCharField((byte)1, this.key);
    buffer.writeBooleanField((byte)2, this.ctrlDown);
    buffer.writeBooleanField((byte)3, this.shiftDown);
    buffer.writeBooleanField((byte)5, this.altDown);
    buffer.writeByteField((byte)4, this.code);
  }
}
