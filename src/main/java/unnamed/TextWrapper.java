/*
 * Turns article text, which a dictionary stream delivers one line at a time, into a flat list of
 * TextLine blocks of word size for display, and records which link each block falls in. The stream
 * calls matches with a phase: phases 0 and 3 reset state (0 also adds a title), and phase 1
 * delivers one line per call. Each line goes through layoutBlock. Tag lines are fed to a TagParser
 * whose startTag and endTag calls set the current link, and other text is split into runs of
 * words, spaces and punctuation, which addBlock queues in pending. flush then moves pending into
 * blocks, after which dropJoiners and markLineBreaks post-process blocks.
 */
package unnamed;

import app.codec.stream.HeaderInfo;
import app.codec.stream.LookupDictionary;
import app.codec.stream.Navigator;
import app.ui.FontManager;
import java.util.Hashtable;
import java.util.Vector;

class TextWrapper implements Navigator, TagHandler {
   /**
    * Laid-out blocks that callers read; flush replaces the whole vector.
    */
   public Vector blocks = new Vector();
   /**
    * Maps a block to the Hook that was current when addBlock queued it.
    */
   protected Hashtable linkByBlock = new Hashtable();
   /**
    * Blocks produced since the last flush; flush swaps this vector with blocks.
    */
   private Vector pending = new Vector();
   /**
    * When set, the next phase-1 line is forced to start a new line; it is set after the title and
    * by tag lines that carry a break.
    */
   protected boolean forceBreak = false;
   /**
    * Set only for phase 3. It retypes type 0 and 1 lines to 6 and lets markLineBreaks join
    * neighbours of any equal type.
    */
   private boolean collapse = false;
   /**
    * Number of phase-1 lines consumed in this pass; it is compared with the AppStateStore counter
    * to skip lines that were already handled.
    */
   private int position;
   /**
    * Free-memory floor passed to layoutBlock. It starts at AppConfig.maxFontBytes and grows by 24
    * per emitted part, so for example 4000 becomes 4240 after ten parts.
    */
   private int chunkSize;
   /**
    * Set by the OutOfMemoryError handler; the next phase-1 call then appends a notice and returns
    * false.
    */
   private boolean memoryLow;
   /**
    * True from any start tag until a non-label end tag. While it is true with no currentLink, text
    * is dropped.
    */
   private boolean inLink = false;
   /**
    * Set through markCut; the next delivered line that lacks a break gets one.
    */
   private boolean cutPending = false;
   /**
    * Parses tags in the article and reports them to this object; sideSink parses tag lines through
    * a LabelTagHandler while an error message is set.
    */
   private TagParser textSink = new TagParser();
   private TagParser sideSink;
   /**
    * Carries a requested line break to the next part that is emitted, then is cleared.
    */
   private boolean pendingBreak;
   private Hook currentLink;
   private static String symbolChars = "\u2014\u2022\u2192\u2026\u2666\u2243\u203a\u2248\u00f7\u201d\u201c\u223c\u25a0\u25b6\u201e\u2013\u25ca";
   private static String bracketChars = "()[]-\u2022";

   TextWrapper() {
      this.textSink.setListener(this);
      this.sideSink = new TagParser();
      this.sideSink.setListener(new LabelTagHandler(this));
   }

   /**
    * Returns true to keep receiving lines. It returns false only from the low-memory path, after
    * the notice is laid out or the attempt to do so fails.
    */
   public boolean matches(LookupDictionary dictionary, HeaderInfo header, char[] chars, int phase, int frames) {
      try {
         if(0 == phase) {
            this.memoryLow = false;
            this.blocks.removeAllElements();
            this.pending.removeAllElements();
            this.linkByBlock.clear();
            this.memoryLow = false;
            this.position = 0;
            this.collapse = false;
            AppStateStore.activeState = this;
            TextLine title;
            (title = new TextLine()).text = dictionary.getString(Localization.getCurrentLocale().getPackedCode(), 2);
            title.type = 3;
            title.color = 16777215;
            title.fontSize = 2;
            this.chunkSize = AppConfig.maxFontBytes;
            this.layoutBlock(title, this.chunkSize);
            this.forceBreak = true;
            TimedTask.setFrames(frames);
         } else if(3 == phase) {
            this.memoryLow = false;
            this.blocks.removeAllElements();
            this.pending.removeAllElements();
            this.linkByBlock.clear();
            this.memoryLow = false;
            this.chunkSize = AppConfig.maxFontBytes;
            this.position = 0;
            this.collapse = true;
            AppStateStore.activeState = this;
            TimedTask.setFrames(frames);
         } else if(2 == phase) {
            AppStateStore.setCounter(0);
            this.memoryLow = false;
         }

         // Only phase 1 carries content; the other phases just reset and return true.
         if(1 != phase) {
            return true;
         } else if(this.memoryLow) {
            try {
               TextLine block = new TextLine();
               if (AppStateStore.getCounter() <= 0){
                  block.text = Localization.getString("shdd.out_of_memory");
               } else {
                  String[] args = new String[]{Localization.getString("shdd.more")};
                  block.text = Localization.fillPlaceholders(Localization.getString("shdd.hasMoreBlocks"), args);
               }

               block.type = 6;
               block.lineBreak = true;
               block.preformatted = false;
               this.layoutBlock(block, 0);
               return false;
            } catch (OutOfMemoryError ignored) {
               return false;
            }
         } else if(this.position < AppStateStore.getCounter()) {
            ++this.position;
            return true;
         } else {
            // While an error message is set, type 8 lines go to sideSink and nothing is laid out.
            String error = AppStateStore.getErrorMessage();
            TextLine line = new TextLine(chars, header);
            if(error != null && line.type == 8) {
               this.sideSink.parseTag(line.text);
            }

            if(error != null) {
               return true;
            } else {
               if(this.cutPending && !line.lineBreak) {
                  line.lineBreak = true;
                  this.cutPending = false;
               }

               if(this.collapse && (line.type == 0 || line.type == 1)) {
                  line.type = 6;
               } else if(dictionary.getMode() == 0 && line.type == 1) {
                  line.type = 6;
               }

               // forceBreak applies to exactly one line and is cleared here.
               if(this.forceBreak) {
                  this.forceBreak = false;
                  line.lineBreak = true;
               }

               this.layoutBlock(line, this.chunkSize);
               ++this.position;
               return true;
            }
         }
      } catch (OutOfMemoryError oom) {
         FontManager.clearCaches();
         AppStateStore.setCounter(this.position - 1);
         this.memoryLow = true;
         return true;
      }
   }

   /**
    * Sets cutPending on the given wrapper and always returns true.
    */
   static boolean markCut(TextWrapper wrapper, boolean flag) {
      return wrapper.cutPending = true;
   }

   /**
    * Any end tag except label closes the link; a label hook closes itself in addBlock after one
    * block.
    */
   public final void endTag(String tag) {
      if(!tag.equalsIgnoreCase("label")) {
         this.inLink = false;
         this.currentLink = null;
      }

   }

   void onDone() {
   }

   /**
    * Every start tag sets inLink. A "link" tag builds a TextRecord from the link, label and dir
    * attributes, and a "label" tag builds a ReservedHook; other tags keep the previous
    * currentLink.
    */
   public final void startTag(String tag, Hashtable attributes) {
      this.inLink = true;
      String target = (String)attributes.get("link");
      String label = (String)attributes.get("label");
      String dir = (String)attributes.get("dir");
      if(tag.equalsIgnoreCase("link")) {
         TextRecord link;
         (link = new TextRecord()).name = target;
         link.description = label;
         link.path = dir;
         this.currentLink = link;
      } else if(tag.equalsIgnoreCase("label")) {
         this.currentLink = new ReservedHook();
      }

   }

   /**
    * A ReservedHook is attached to one block only, and then the link state is cleared.
    */
   private void addBlock(TextLine block) {
      if(this.inLink && this.currentLink != null) {
         this.linkByBlock.put(block, this.currentLink);
         if(this.currentLink instanceof ReservedHook) {
            this.inLink = false;
            this.currentLink = null;
         }
      }

      this.pending.addElement(block);
   }

   /**
    * Tag lines go to textSink. Other text is skipped inside a tag with no link, and preformatted
    * text is queued whole. Otherwise each loop takes one run from pos: word characters, else
    * spaces and tabs, else punctuation, else newlines. For example "cat, dog" yields "cat", ",", "
    * " and "dog". Since remaining is the full length, the block itself is reused only when one run
    * spans the whole text.
    */
   private void layoutBlock(TextLine block, int minFreeMemory) {
      if (block.type == 8) {
         if (block.lineBreak) {
            this.forceBreak = true;
         }

         this.textSink.parseTag(block.text);
      } else if (!this.inLink || this.currentLink != null) {
         if (block.lineBreak) {
            this.pendingBreak = true;
         }

         int pos = 0;
         if (block.preformatted) {
            this.addBlock(block);
         } else {
            filePos:
            while (true) {
               while (pos < block.text.length()) {
                  TextLine part = null;
                  int remaining = block.text.length();

                  int wordLen;
                  int isBreak;
                  for (wordLen = 0; pos + wordLen < block.text.length() && this.isWordChar(block.text.charAt(pos + wordLen)); ++wordLen) {
                  }

                  int spaceLen = 0;
                  int punctLen = 0;
                  int newLen = 0;
                  if (wordLen == remaining) {
                     block.lineBreak = this.pendingBreak;
                     this.pendingBreak = false;
                     if (pos > 0) {
                        block.text = block.text.substring(pos, pos + wordLen);
                     }

                     this.addBlock(block);
                     return;
                  }

                  if (wordLen > 0) {
                     part = new TextLine(block);
                     part.text = block.text.substring(pos, pos + wordLen);
                     pos += wordLen;
                  } else {
                     while (pos + spaceLen < block.text.length()) {
                        switch(block.text.charAt(pos + spaceLen)) {
                        case '\t':
                        case ' ':
                           isBreak = 1;
                           break;
                        default:
                           isBreak = 0;
                        }

                        if (isBreak == 0) {
                           break;
                        }

                        ++spaceLen;
                     }

                     if (spaceLen == remaining) {
                        // Whitespace parts become type 7 when the block is type 3 and type 5
                        // otherwise; type 2 is kept.
                        if (block.type != 2) {
                           block.type = block.type == 3 ? 7 : 5;
                        }

                        block.lineBreak = this.pendingBreak;
                        this.pendingBreak = false;
                        if (pos > 0) {
                           block.text = block.text.substring(pos, pos + spaceLen);
                        }

                        this.addBlock(block);
                        return;
                     }

                     if (spaceLen > 0) {
                        part = new TextLine(block);
                        part.type = block.type == 2 ? 2 : (block.type == 3 ? 7 : 5);
                        part.text = block.text.substring(pos, pos + spaceLen);
                        pos += spaceLen;
                     } else {
                        while (pos + punctLen < block.text.length() && this.isBreakChar(block.text.charAt(pos + punctLen))) {
                           ++punctLen;
                        }

                        if (punctLen == remaining) {
                           // Punctuation parts keep type 3 and type 2; any other type becomes 6.
                           if (block.type != 2) {
                              block.type = block.type == 3 ? 3 : 6;
                           }

                           block.lineBreak = this.pendingBreak;
                           this.pendingBreak = false;
                           if (pos > 0) {
                              block.text = block.text.substring(pos, pos + punctLen);
                           }

                           this.addBlock(block);
                           return;
                        }

                        if (punctLen > 0) {
                           part = new TextLine(block);
                           part.type = block.type == 2 ? 2 : (block.type == 3 ? 3 : 6);
                           part.text = block.text.substring(pos, pos + punctLen);
                           pos += punctLen;
                        } else {
                           while (pos + newLen < block.text.length()) {
                              switch(block.text.charAt(pos + newLen)) {
                              case '\n':
                              case '\r':
                                 isBreak = 1;
                                 break;
                              default:
                                 isBreak = 0;
                              }

                              if (isBreak == 0) {
                                 break;
                              }

                              ++newLen;
                           }

                           if (newLen > 0) {
                              pos += newLen;
                              int i;
                              TextLine empty;
                              // With n newlines, n - 1 empty type-6 line-break blocks are added
                              // directly to pending, so they carry no link. A single newline adds
                              // one only if a break was already pending. For example "a\n\nb"
                              // gives "a", one empty block, and then "b" on a new line.
                              if (newLen > 1) {
                                 empty = new TextLine();
                                 empty.lineBreak = true;
                                 empty.text = "";
                                 empty.type = 6;

                                 for(i = 0; i < newLen - 1; ++i) {
                                    this.pending.addElement(empty);
                                 }
                              } else if (this.pendingBreak) {
                                 empty = new TextLine();
                                 empty.lineBreak = true;
                                 empty.text = "";
                                 empty.type = 6;
                                 this.pending.addElement(empty);
                              }

                              this.pendingBreak = true;
                              continue filePos;
                           }
                        }
                     }
                  }

                  part.lineBreak = this.pendingBreak;
                  this.pendingBreak = false;
                  this.addBlock(part);
                  // After each part, if free memory is below minFreeMemory, it runs gc and waits a
                  // second; if memory is still short, the OutOfMemoryError goes to the caller's
                  // handler.
                  long free = Runtime.getRuntime().freeMemory();
                  if (free < (long)minFreeMemory) {
                     Runtime.getRuntime().gc();

                     try {
                        Thread.sleep(1000L);
                     } catch (InterruptedException ignored) {
                     }

                     if (Runtime.getRuntime().freeMemory() < (long)minFreeMemory) {
                        throw new OutOfMemoryError();
                     }

                     this.chunkSize += 24;
                  } else {
                     this.chunkSize += 24;
                  }
               }

               return;
            }
         }
      }
   }

   /**
    * When blocks is non-empty, it lays them out again into an emptied pending, starting with a
    * pending break. The swap then makes pending the new blocks and clears the old vector for
    * reuse; with no blocks it just promotes pending.
    */
   public final void flush() {
      if (this.blocks.size() > 0) {
         this.pending.removeAllElements();
         this.pendingBreak = true;
         int total = this.blocks.size();

         try {
            // Half of maxFontBytes is both the floor for this pass and the level that triggers a
            // gc and a short pause first.
            int threshold = AppConfig.maxFontBytes >> 1;
            if (Runtime.getRuntime().freeMemory() < (long)threshold) {
               Runtime.getRuntime().gc();
               Thread.yield();

               try {
                  Thread.sleep(50L);
               } catch (InterruptedException ignored) {
               }
            }

            for(int i = 0; i < total; ++i) {
               this.layoutBlock((TextLine)this.blocks.elementAt(i), threshold);
            }
         } catch (OutOfMemoryError oom) {
            FontManager.clearCaches();
            Runtime.getRuntime().gc();

            try {
               Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
            }

            try {
               TextLine block = new TextLine();
               block.text = Localization.getString("shdd.out_of_memory");
               block.type = 6;
               block.lineBreak = true;
               block.preformatted = false;
               this.layoutBlock(block, 0);
            } catch (OutOfMemoryError ignored) {
            }
         }
      }

      Vector tmp = this.blocks;
      this.blocks = this.pending;
      this.pending = tmp;
      this.pending.removeAllElements();
   }

   /**
    * A block holding only U+200D keeps empty text when it starts a line and is not attached;
    * otherwise it is removed, and i steps back so the next block is not skipped.
    */
   final void dropJoiners() {
      for(int i = 0; i < this.blocks.size(); ++i) {
         TextLine line = (TextLine)this.blocks.elementAt(i);
         boolean isMarker = 1 == line.text.length() && -1 != "\u200D".indexOf(line.text.charAt(0));
         if(isMarker) {
            if(line.lineBreak && !line.attached) {
               line.text = "";
            } else {
               this.blocks.removeElement(line);
               --i;
            }
         }
      }

   }

   /**
    * Sets attached on blocks that join the previous one: text starting with a listed closing
    * character, a block after one starting with a listed opening character, and a run of equal
    * types (0 or 1, or any type under collapse). A valueQ other than 0 and 3 also sets it.
    */
   final void markLineBreaks() {
      int lastType = 6;

      for(int i = 0; i < this.blocks.size(); ++i) {
         TextLine line = (TextLine)this.blocks.elementAt(i);
         boolean fused = line.text.length() == 0;
         if(!fused) {
            char first = line.text.charAt(0);
            fused = -1 != " \u2026?!,.]}):;\u00bb-%\u200d\u00a0\u201d".indexOf(first);
            if(fused) {
               line.attached = true;
            }
         }

         if(line.text.length() != 0) {
            char first = line.text.charAt(0);
            if(-1 != "([{\u00ab\u201c\u00a1\u00bf\u200d\u00a0".indexOf(first) && i < this.blocks.size() - 1) {
               TextLine next = (TextLine)this.blocks.elementAt(i + 1);
               next.attached = true;
            }
         }

         if(i > 0 && (line.type == 0 || line.type == 1 || this.collapse) && line.type == lastType) {
            line.attached = true;
         }

         if(0 != line.valueQ && 3 != line.valueQ) {
            line.attached = true;
         }

         lastType = line.type;
      }

   }

   /**
    * Apostrophe, 183 and bracketChars count as word characters, so '-' and '(' stay inside words
    * even though '-' lies in 33..64. Whitespace, digits and most ASCII symbols do not, so 'a' is
    * true and '7' is false.
    */
   boolean isWordChar(char c) {
      if(-1 != bracketChars.indexOf(c)) {
         return true;
      } else {
         switch(c) {
         case '\t':
         case '\n':
         case '\r':
         case ' ':
            return false;
         default:
            if(c == 39) {
               return true;
            } else if(c >= 33 && c <= 64) {
               return false;
            } else if(c >= 91 && c <= 96) {
               return false;
            } else if(c == 183) {
               return true;
            } else if(c >= 123 && c <= 191) {
               return false;
            } else if(-1 != symbolChars.indexOf(c)) {
               return false;
            } else {
               return true;
            }
         }
      }
   }

   /**
    * Mirrors isWordChar for characters that are not whitespace: ',' and '7' are true, while '('
    * and apostrophe are false. Whitespace is false here as well.
    */
   boolean isBreakChar(char c) {
      if(-1 != bracketChars.indexOf(c)) {
         return false;
      } else if(c == 39) {
         return false;
      } else if(c >= 33 && c <= 64) {
         return true;
      } else if(c >= 91 && c <= 96) {
         return true;
      } else if(c == 183) {
         return false;
      } else if(c >= 123 && c <= 191) {
         return true;
      } else if(-1 != symbolChars.indexOf(c)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Stores the values under fileType and saves the state at once.
    */
   public final void readEntry(int fileType, int[] params) {
      AppStateStore.storeIndexedValues(fileType, params);
      AppStateStore.saveState();
   }

   /**
    * Returns whatever AppStateStore reports for loading the values into params.
    */
   public final boolean seekEntry(int fileType, int[] params) {
      return AppStateStore.loadIndexedValues(fileType, params);
   }
}
