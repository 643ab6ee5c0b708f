/*
 * Edits the local mail viewer settings (message styles, spelling, link suggestions, misc flags,
 * text templates) in a single window that StartNewInstance shows, reusing the open one if there is
 * one. All settings except text templates are read from a working copy of the global
 * MailViewerConfig into the controls. On accept they are written back into that copy, copied into
 * the global config and saved. Text templates are loaded and saved through a request/response
 * queue session on a pool thread, and results return to the FX thread via Platform.runLater. A
 * preview pushes only the style into the global config, and OnReset restores the untouched
 * original when the window closes without accepting.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.MailTextBausteinConfig;
import de.zenlatro.core.config.MailTextBausteinConfig.MailTextBaustein;
import de.zenlatro.core.config.MailViewerConfig;
import de.zenlatro.core.config.MailViewerConfig.UseMailViewer;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.helper.ColorHelper;
import de.zenlatro.core.helper.ExHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.Tuple;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.message.Ergebnis;
import de.zenlatro.core.message.MessageInfo;
import de.zenlatro.core.message.Modus;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.core.persistent.hilfsklassen.ZenlatroIcon;
import de.zenlatro.core.spell.SpellCheck;
import de.zenlatro.fx.control.ComboControl;
import de.zenlatro.fx.control.ItemListControl.ListItem;
import de.zenlatro.fx.util.ImageCache;
import de.zenlatro.fx.widget.FxMessageDialog;
import de.zenlatro.fx.widget.base.FXWindow;
import de.zenlatro.fx.widget.base.IWindowInterface.ReturnCode;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailTextbausteinParam;
import de.zenlatro.jpa.jms.services.spell.SpellCheckHelper;
import de.zenlatro.services.jms.mailviewer.MailViewerManager;
import de.zenlatro.util.AvatarGenerator;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.text.Font;

public class EinstellungLokal extends WindowBase
{
  /**
   * Flag values for the two style combos. STYLE_WIE_ZENLATRO is only offered in the outgoing
   * combo, and the numeric values do not follow the display order set in InitStyle.
   */
  public static final int STYLE_STANDARD = 1;
  public static final int STYLE_USER = 2;
  public static final int STYLE_WIE_ZENLATRO = 3;
  Ui_EinstellungLokal m_ui=new Ui_EinstellungLokal();
  /**
   * Working copy that all Read* methods display and all Save* methods fill, so the global config
   * stays untouched until OnVorschau or SaveAndClose copies it over.
   */
  MailViewerConfig    m_config=MailViewerConfig.GetConfig().Copy();
  /**
   * Snapshot taken before any edit, which OnReset copies back into the global config when a
   * preview changed it.
   */
  MailViewerConfig    m_original_config=m_config.Copy();
  
  /**
   * Set by OnVorschau and cleared by SaveAndClose, so OnReset only reverts the global config when
   * a preview was shown and the dialog was not accepted.
   */
  boolean             m_reset_wegen_vorschau=false;
  
  /**
   * Single open instance. It is cleared in OnReset, so the next StartNewInstance builds a fresh
   * window with a fresh config copy.
   */
  public static EinstellungLokal m_instance=null;
  
  public static void StartNewInstance() throws Exception
  {
    // Locking on the class keeps two concurrent callers from both finding null and creating two
    // windows.
    synchronized (EinstellungLokal.class)
    {
      if (m_instance != null)
      {
        m_instance.Show();
      }
      else
      {
        m_instance=new EinstellungLokal();
        m_instance.Show();
      }
    }
  }
  
  private EinstellungLokal() throws Exception
  {
    // Runs before InitDialog, which fills and wires the controls of m_ui.
    InitWindow(m_ui);
    InitDialog();
    // Closing the window by any means calls OnReset, which undoes a preview and releases
    // m_instance.
    ConnectOnClosing(this,"OnReset()");
    SetFrameTitel("Einstellungen zum MailViewer");
  }

  private void InitDialog() 
  {
    // All Init* steps append the combo flags and connect handlers before the Read* steps select
    // values, because SetCurrentFlag can only pick a flag that has already been appended.
    InitButtons();
    InitStyle();
    InitSonst();
    InitTextbaustein();
    InitRechtschreibung();
    ReadStyle();
    ReadRechtschreibung();
    ReadLinkList();
    ReadSonst();
    ReadMailviewer();
    // Loading the templates waits on a queue reply, so it runs on a pool thread to keep the window
    // responsive. The template list stays empty until the reply arrives.
    ZenlatroThreadPoolHelper.AddTask(()->ReadTextbaustein());
  }

  private void InitStyle() 
  {
    m_ui.m_AusgangCombo.AppendFlag(STYLE_STANDARD, "Standard");
    m_ui.m_AusgangCombo.AppendFlag(STYLE_WIE_ZENLATRO, "Wie interne Darstellung");
    m_ui.m_AusgangCombo.AppendFlag(STYLE_USER, "Benutzerdefiniert");
    // Allowed ranges: font size 8 to 24, space before a paragraph 0 to 24, line height 1 to 3 in
    // steps of 0.1. The same ranges apply to the internal style.
    m_ui.m_AusgangSchriftGroesse.SetRange(8, 24);
    m_ui.m_AusgangVorAbsatz.SetRange(0, 24);
    m_ui.m_AusgangZeilenHohe.setRange(1, 3, 0.1);
    InitFontCombo(m_ui.m_AusgangSchrift);
    
    m_ui.m_InternCombo.AppendFlag(STYLE_STANDARD, "Standard");
    m_ui.m_InternCombo.AppendFlag(STYLE_USER, "Benutzerdefiniert");
    m_ui.m_InternSchriftGroesse.SetRange(8, 24);
    m_ui.m_InternVorAbsatz.SetRange(0, 24);
    m_ui.m_InternZeilenHoehe.setRange(1, 3, 0.1);
    InitFontCombo(m_ui.m_InternSchrift);
    
    // Every change to an internal style control mirrors into the outgoing controls while the
    // outgoing combo is set to "Wie interne Darstellung".
    m_ui.m_InternSchrift.ConnectActivated(this,"ExternNachführen()");
    m_ui.m_IntenTextColor.ConnectColorChanged(this,"ExternNachführen()");
    m_ui.m_InternVorAbsatz.ConnectChanged(this,"ExternNachführen()");
    m_ui.m_InternZeilenHoehe.ConnectChanged(this,"ExternNachführen()");
    m_ui.m_InternSchriftGroesse.ConnectChanged(this,"ExternNachführen()");
    
    // Only two viewer modes are offered. SaveMailViewer maps the chosen flag back with
    // UseMailViewer.FromID.
    m_ui.m_MailViewerUseCombo.AppendFlag(UseMailViewer.AlwaysZenlatro.GetID(), "Immer");
    m_ui.m_MailViewerUseCombo.AppendFlag(UseMailViewer.OnlyZenlatroMail.GetID(), "Nur Zenlatro Mails");
  }
  
  /**
   * Preferred font families, listed first and in this order. They are added whether or not they
   * are installed.
   */
  private static final String[] FONT_FAMILY_NAMES = new String[]
  {"Verdana", "Arial", "Arial Narrow", "Times New Roman","Georgia","Monospaced"};

  private void InitFontCombo(ComboControl combo)
  {
    List<String> font_list=Font.getFamilies();
    Collections.sort(font_list);

    // The list is built from the preferred names, then each installed family not already present
    // is appended in alphabetical order. For example, with installed families Arial, Calibri and
    // Verdana, the result is the six preferred names followed by Calibri.
    List<String> complete_list=new LinkedList<>(Arrays.stream(FONT_FAMILY_NAMES).toList());

    for (String font : font_list)
    {
      if (!complete_list.contains(font)) complete_list.add(font);
    }

    combo.AppendStringList(complete_list);
  }

  private void InitSonst() 
  {
    m_ui.m_LinkNeuButton.ConnectClicked(()->OnLinkNeu());
    m_ui.m_LinkEditButton.ConnectClicked(()->OnLinkEdit());
    m_ui.m_LinkDeleteButton.ConnectClicked(()->OnLinkDelete());
    // Each entry shows a title and a text line, and this height gives room for both.
    m_ui.m_LinkList.SetItemHeight(60);
  }
  
  private void ReadSonst()
  {
    m_ui.m_CloseSendCheck.SetChecked(m_config.close_mail_after_send);
    m_ui.m_SignWennMoeglich.SetChecked(m_config.sign_wenn_möglich);
    m_ui.m_CryptWennMoeglich.SetChecked(m_config.cryp_wenn_möglich);
    m_ui.m_RenderLCDCheck.SetChecked(m_config.render_lcds);
    m_ui.m_SchnellEinfuegenCheck.SetChecked(m_config.schnelleinfügen);
  }
  
  private void ReadMailviewer()
  {
    m_ui.m_MailViewerUseCombo.SetCurrentFlag(m_config.useMailViewer.GetID());
  }
  
  private void ReadLinkList()
  {
    m_ui.m_LinkList.ClearObjectSet();
    // m_first is shown as the title and m_second as the text. SaveLinkList reads them back the
    // same way, in list order.
    for (Tuple<String,String> eintrag : m_config.link_vorschlag_list)
    {
      m_ui.m_LinkList.AddTitelItem(eintrag.m_first, eintrag.m_second);
    }
  }

  private void InitTextbaustein()
  {
    m_ui.m_TextbauNeu.ConnectClicked(()->OnTextbauNeu());
    m_ui.m_TextbauBearbeiten.ConnectClicked(()->OnTextbauBearbeiten());
    m_ui.m_TextbauLoeschen.ConnectClicked(()->OnTextbauLöschen());
    m_ui.m_TextBauCopy.ConnectClicked(()->OnTextbauCopy());
    m_ui.m_TextBauDefault.ConnectClicked(()->OnTextbauDefault());
    m_ui.m_TextBauList.ConnectSelectionChanged(this, "OnTextSelectionChanged()");
    m_ui.m_TextBauList.SetItemHeight(60);
    m_ui.m_TextBauList.SetGap(12, 4);
  }

  private void InitRechtschreibung()
  {
    // The flags are the language indices, so ReadRechtschreibung can select by GetIndex and
    // SaveRechtschreibung can map the flag back with GetLangByIndex.
    m_ui.m_LangCombo.AppendFlag(SpellCheck.Lang.GetLangIndex(SpellCheck.Lang.NONE),"Keine");
    m_ui.m_LangCombo.AppendFlag(SpellCheck.Lang.GetLangIndex(SpellCheck.Lang.de_DE),"Deutsch");
    m_ui.m_LangCombo.AppendFlag(SpellCheck.Lang.GetLangIndex(SpellCheck.Lang.en_GB),"Englisch");
  }

  private void InitButtons()
  {
    m_ui.m_Abbruch.ConnectClicked(()->OnClose());
    m_ui.m_Uebernehmen.ConnectClicked(()->SaveAndClose());
    m_ui.m_InternCombo.ConnectActivated(this, "OnInternChanged()");
    m_ui.m_AusgangCombo.ConnectActivated(this, "OnAusgangChanged()");
    m_ui.m_VorschauMailViewer.ConnectClicked(()->OnVorschau());
    // OnTab is connected by name and switches the preview button's visibility on each tab change.
    m_ui.m_TabPane.ConnectTabChanged(this, "OnTab");
  }
  
  private void ReadStyle()
  {
    ReadStyleIntern();
    ReadStyleExtern();
  }
  
  private void ReadStyleExtern()
  {
    // IsDefaultExtern is tested first, so a style that is both default and equal to the internal
    // one shows as Standard. Only the user-defined choice unlocks the fields.
    if (m_config.IsDefaultExtern())
    {
      m_ui.m_AusgangCombo.SetCurrentFlag(STYLE_STANDARD);
      SetExternStyleEnabled(false);
    }
    else if (m_config.IsExternWieIntern())
    {
      m_ui.m_AusgangCombo.SetCurrentFlag(STYLE_WIE_ZENLATRO);
      SetExternStyleEnabled(false);
    }
    else
    {
      m_ui.m_AusgangCombo.SetCurrentFlag(STYLE_USER);
      SetExternStyleEnabled(true);
    }
    // The values are loaded even when the fields are disabled, so the fields show what the chosen
    // preset produces.
    m_ui.m_AusgangSchriftGroesse.SetCurrentValue(m_config.extern.GetFontSize());
    m_ui.m_AusgangVorAbsatz.SetCurrentValue(m_config.extern.GetMarginTop());
    m_ui.m_AusgangZeilenHohe.setCurrentValue(m_config.extern.GetLineHeight());
    m_ui.m_AusgangSchrift.SetCurrentItemText(m_config.extern.GetFontName());
    m_ui.m_AusgangTextColor.SetColorString(m_config.extern.GetFontColor());
  }

  private void ReadStyleIntern()
  {
    if (m_config.IsDefaultIntern())
    {
      m_ui.m_InternCombo.SetCurrentFlag(STYLE_STANDARD);
      SetInternStyleEnabled(false);
    }
    else
    {
      m_ui.m_InternCombo.SetCurrentFlag(STYLE_USER);
      SetInternStyleEnabled(true);
    }
    m_ui.m_InternSchriftGroesse.SetCurrentValue(m_config.intern.GetFontSize());
    m_ui.m_InternVorAbsatz.SetCurrentValue(m_config.intern.GetMarginTop());
    m_ui.m_InternZeilenHoehe.setCurrentValue(m_config.intern.GetLineHeight());
    m_ui.m_InternSchrift.SetCurrentItemText(m_config.intern.GetFontName());
    m_ui.m_IntenTextColor.SetColorString(m_config.intern.GetFontColor());
  }
  
  private void ReadRechtschreibung()
  {
    // The remembered words come from SpellCheckHelper, not from m_config, and are shown one per
    // line.
    m_ui.m_LangCombo.SetCurrentFlag(m_config.GetDefaultSpellLang().GetIndex());
    List<String> words=SpellCheckHelper.GetRememberedWords();
    StringBuilder sb=new StringBuilder();
    for (String word : words)
    {
      sb.append(word).append('\n');
    }
    // Drops the single trailing line break, so ["a","b"] becomes "a\nb". An empty word list leaves
    // the text empty.
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') sb.deleteCharAt(sb.length() - 1);
    ((TextArea)m_ui.m_MerkWordList.GetComponent()).setText(sb.toString());
  }
  
  private void ReadTextbaustein() 
  {
    try(XSessionHelper session=XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse()))
    {
      XMailTextbausteinParam param=new XMailTextbausteinParam(false);
      // Blocks this pool thread for the reply with a wait limit of 15000. A missing reply is
      // treated as an error.
      XMailTextbausteinParam ret_param=(XMailTextbausteinParam)session.SendObjectAndWaitForReturn(param,15000);
      if (ret_param == null) throw new ZenlatroException("Keine Antwort mit den Textbausteinen");
      // UI updates must run on the FX thread, hence runLater.
      Platform.runLater(()->OnReadTextbauSteine(ret_param));          
    }
    catch (Exception e)
    {
      // ohne die gespeicherten Textbausteine keine neuen: das Speichern würde sie überschreiben
      Platform.runLater(()->{ m_ui.m_TextbauNeu.SetEnabled(false); m_ui.m_TextBauDefault.SetEnabled(false); });
      FxMessageDialog.Error(e);
    }
  }

  /**
   * Runs on the FX thread once the templates have arrived. It stores the current user, the
   * system-user flag and the name and colour maps that IsZugriffAufBaustein, GetAvatar and the
   * template dialog depend on.
   */
  private void OnReadTextbauSteine(XMailTextbausteinParam param) 
  {
    m_ui.m_TextBauList.ClearObjectSet();
    m_user = param.GetUser();
    m_is_system_user = param.IsSystemUser();
    // Only system users may reset the system templates.
    m_ui.m_TextBauDefault.SetEnabled(m_is_system_user);
    m_user_name_map=param.GetUserNameMap();
    m_user_webfarbe_map=param.GetUserWebColorMap();
    MailTextBausteinConfig config=ExHelper.Execute(()->param.GetTextbaustein(),(MailTextBausteinConfig)null);
    // Without a template config the list stays empty, but the user data above is already set.
    if (config == null) return;
    List<MailTextBaustein> baustein_list=config.GetBausteinList();
    for (MailTextBaustein baustein : baustein_list)
    {
      // Templates the user may not change are not listed. A system user sees all of them.
      if (IsZugriffAufBaustein(baustein))
      {
        AddTextBaustein(baustein);
      }
    }
    m_ui.m_TextBauList.SortTitel();
    OnTextSelectionChanged();
    // AddTextBaustein does not set the flag itself. Clearing it here marks the freshly loaded list
    // as unchanged, so accepting without edits does not send it back.
    m_textbau_changed = false;
  }
  
  /**
   * Runs on a pool thread started by SaveAndClose. It rebuilds a new template config from the list
   * items' attached MailTextBaustein objects in their current list order, sends it with a wait
   * limit of 15000, and returns true only after a successful send.
   */
  private boolean SaveTextbausteine()
  {
    // Nothing is sent unless an action in this dialog has changed the list.
    if (m_textbau_changed == false) return false;
    List<ListItem> item_list=m_ui.m_TextBauList.GetObjectList();
    List<MailTextBaustein> baustein_list=item_list.stream().map((item)-> (MailTextBaustein)item.GetFlagObject()).collect(Collectors.toList());
    MailTextBausteinConfig baustein_config=MailTextBausteinConfig.GetNewConfig();
    baustein_config.SetBausteinList(baustein_list);
    
    XMailTextbausteinParam param=new XMailTextbausteinParam(true).SetTextbaustein(baustein_config);
    try(XSessionHelper session=XSessionHelper.GetQueueSession(MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse()))
    {
      session.SendObjectAndWaitForReturn(param,15000);
      // Tells the manager about the new templates 3000 later, on a delayed pool task, instead of
      // inside this session block.
      ZenlatroThreadPoolHelper.AddDelayTask(() -> MailViewerManager.GetManager().OnTextbauChanged(), 3000);
      return true;
    }
    catch (Exception e)
    {
      FxMessageDialog.Error(e);
      return false;
    }
  }
  
  private void AddTextBaustein(MailTextBaustein baustein)
  {
    // The template object is attached as the item's flag object, which every list handler casts
    // back to MailTextBaustein.
    m_ui.m_TextBauList.AddTitelItem(baustein, baustein.getTextbaustein_name(), baustein.getTextbaustein_description(), GetAvatar(baustein));
  }
  
  public Image GetAvatar(MailTextBaustein baustein)
  {
    // Templates with a valid owner get a 32-pixel letter avatar built from the owner's name and
    // web colour. Ownerless ones get the firm icon.
    if (baustein != null && baustein.getUser().IsValid())
    {
      String name=GetUserName(baustein.getUser());
      Color farbe=GetUserColor(baustein.getUser());
      return new AvatarGenerator(32).SetFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 16))
            .SetTextColor(Color.WHITE).SetBackgroundColor(farbe)
            .getAvatarFx(name);
    }
    return ImageCache.GetImage(new ZenlatroIcon("tool/KanzleiAvatar.svg").SetPresentationSize(32));
  }
  
  private Color GetUserColor(ZenlatroUID uid)
  {
    String color_string=StringHelper.GetText(m_user_webfarbe_map.get(uid));
    // An owner with a blank colour string falls back to light grey instead of being parsed.
    if (color_string.isBlank()) return Color.LIGHT_GRAY;
    return ColorHelper.HtmlStringToColor(color_string);
  }
  
  private String GetUserName(ZenlatroUID uid)
  {
    return StringHelper.GetText(m_user_name_map.get(uid));
  }
  
  /**
   * Until OnReadTextbauSteine runs, the user is the null ID and not a system user, so
   * IsZugriffAufBaustein grants access only to templates owned by that null ID.
   */
  private ZenlatroUID    m_user=ZenlatroUID.NullID();
  private boolean       m_is_system_user=false;
  private boolean              m_textbau_changed=false;
  private HashMap<ZenlatroUID, String> m_user_name_map=new HashMap<>();
  private HashMap<ZenlatroUID, String> m_user_webfarbe_map=new HashMap<>();

  
  public void OnTab()
  {
    // The preview button is visible on every tab except the style page.
    if (m_ui.m_TabPane.GetCurrentTab() != m_ui.m_StylePage.GetComponent())
    {
      m_ui.m_VorschauMailViewer.SetVisible(true);
    }
    else
    {
      m_ui.m_VorschauMailViewer.SetVisible(false);
    }
  }
  
  public void OnInternChanged()
  {
    // Choosing Standard resets m_config's internal style and rereads it, which refills and
    // disables the fields. Any other choice just unlocks the fields and keeps their current
    // values.
    if (m_ui.m_InternCombo.GetCurrentFlag() == STYLE_STANDARD)
    {
      m_config.SetDefaultIntern();
      ReadStyleIntern();
    }
    else
    {
      SetInternStyleEnabled(true);
    }
    // The outgoing style may be set to follow the internal one, so it is refreshed after every
    // internal change.
    ExternNachführen();
  }
  
  public void ExternNachführen()
  {
    // Copies widget values, not m_config, so unsaved internal edits show up in the outgoing fields
    // right away. For any other outgoing choice, nothing happens.
    if (m_ui.m_AusgangCombo.GetCurrentFlag() == STYLE_WIE_ZENLATRO)
    {
      m_ui.m_AusgangTextColor.SetColorString(m_ui.m_IntenTextColor.GetColorString());
      m_ui.m_AusgangSchrift.SetCurrentItemText(m_ui.m_InternSchrift.GetCurrentItemText());
      m_ui.m_AusgangSchriftGroesse.SetCurrentValue(m_ui.m_InternSchriftGroesse.GetCurrentValue());
      m_ui.m_AusgangVorAbsatz.SetCurrentValue(m_ui.m_InternVorAbsatz.GetCurrentValue());
      m_ui.m_AusgangZeilenHohe.setCurrentValue(m_ui.m_InternZeilenHoehe.getCurrentValue());
    }
  }
  
  public void OnAusgangChanged()
  {
    // Standard and "like internal" first update m_config and then redisplay it, which disables the
    // fields. The user-defined choice only unlocks them.
    if (m_ui.m_AusgangCombo.GetCurrentFlag() == STYLE_STANDARD)
    {
      m_config.SetDefaultExtern();
      ReadStyleExtern();
    }
    else if (m_ui.m_AusgangCombo.GetCurrentFlag() == STYLE_WIE_ZENLATRO)
    {
      m_config.SetExternWieIntern();
      ReadStyleExtern();
    }
    else
    {
      SetExternStyleEnabled(true);
    }
  }

  private void OnLinkDelete()
  {
    ListItem selected=m_ui.m_LinkList.GetSelectedObject();
    // Without a selection, nothing happens. Removing an entry only changes the list, and m_config
    // is rewritten in SaveLinkList.
    if (selected != null)
    {
      m_ui.m_LinkList.RemoveObject(selected);
    }
  }

  private void OnLinkEdit()
  {
    ListItem selected=m_ui.m_LinkList.GetSelectedObject();
    if (selected != null)
    {
      try
      {
        LinkEdit dialog=new LinkEdit();
        // The dialog is prefilled with the entry's title and text. On cancel the entry stays as it
        // was.
        dialog.SetLink(new Tuple<String,String>(selected.GetTitel(),selected.GetText()));
        if (dialog.Exec()==ReturnCode.ok)
        {
          Tuple<String,String> neu=dialog.GetLink();
          selected.SetTitel(neu.m_first);
          selected.SetContentText(neu.m_second);
        }
      }
      catch (Exception e)
      {
        FxMessageDialog.Error(e);
      }
    }
  }

  private void OnLinkNeu()
  {
    try
    {
      LinkEdit dialog=new LinkEdit();
      if (dialog.Exec()==ReturnCode.ok)
      {
        Tuple<String,String> neu=dialog.GetLink();
        m_ui.m_LinkList.AddTitelItem(neu.m_first, neu.m_second);
      }
    }
    catch (Exception e)
    {
      FxMessageDialog.Error(e);
    }
  }
  
  MessageInfo me_no_systemuser()
  {
    // Warning shown when a non-system user tries to edit or delete a template owned by someone
    // else.
    return new MessageInfo("Keine Berechtigung",
          "Sie haben keine Systemrechte und dürfen daher nur Ihre eigenen Textvorlagen verändern oder entfernen.",
          "OK",Modus.Warnung);
  }

  MessageInfo me_default()
  {
    // Button1 is "Zurücksetzen", which OnTextbauDefault checks before resetting.
    return new MessageInfo("Default Einstellungen",
          "Möchten Sie die Systemvorlagen zurücksetzen? Ihre selbst erstellten Vorlagen sind davon nicht betroffen",
          "Zurücksetzen","Abbruch",Modus.Frage);
  }

  
  private void OnTextbauLöschen()
  {
    ListItem selected=m_ui.m_TextBauList.GetSelectedObject();
    if (selected == null) return;
    MailTextBaustein baustein=(MailTextBaustein)selected.GetFlagObject();
    
    // Non-system users may delete only their own templates. The deletion reaches the server only
    // via SaveTextbausteine on accept.
    if (IsZugriffAufBaustein(baustein) == false)
    {
      FxMessageDialog.Do(me_no_systemuser());
      return;
    }
    m_ui.m_TextBauList.RemoveObject(selected);
    m_textbau_changed = true;
  }
  
  private void OnTextbauDefault()
  {
    // Replaces the system templates with a fresh default set. Matching is by title only. For
    // example, if the list holds "Gruß" and "Mein Text" and the defaults are "Gruß" and "Absage",
    // then "Mein Text" stays, the old "Gruß" goes, and the default "Gruß" and "Absage" are added.
    if (FxMessageDialog.Do(me_default()) != Ergebnis.Button1) return;
    MailTextBausteinConfig neu_config=MailTextBausteinConfig.GetNewConfig();
    List<MailTextBaustein> baustein_list=neu_config.GetBausteinList();

    List<ListItem> aktuelle_list=m_ui.m_TextBauList.GetObjectList();
    List<String> names=baustein_list.stream().map(MailTextBaustein::getTextbaustein_name).collect(Collectors.toList());
    Iterator<ListItem> it=aktuelle_list.iterator();
    while (it.hasNext())
    {
      ListItem item=it.next();
      if (names.contains(item.GetTitel()))
      {
        it.remove();
      }
    }
    // The list is cleared and then refilled with the remaining items before the defaults are
    // appended.
    m_ui.m_TextBauList.ClearObjectSet();
    m_ui.m_TextBauList.SetObjectList(aktuelle_list);

    for (MailTextBaustein baustein : baustein_list)
    {
      AddTextBaustein(baustein);
    }
    m_ui.m_TextBauList.SortTitel();
    m_textbau_changed = true;
  }
  
  private void OnTextbauCopy()
  {
    ListItem selected=m_ui.m_TextBauList.GetSelectedObject();
    if (selected == null) return;
    MailTextBaustein baustein=(MailTextBaustein)selected.GetFlagObject();
    // A template the user may not change becomes the user's own copy under the same name. An
    // accessible template keeps its owner and gets " (Kopie)" appended, so "Gruß" becomes "Gruß
    // (Kopie)".
    MailTextBaustein neubaustein=baustein.Copy();
    
    if (IsZugriffAufBaustein(baustein) == false) 
    {
      neubaustein.setUser(m_user);
    }
    else
    {
      neubaustein.setTextbaustein_name(baustein.getTextbaustein_name() + " (Kopie)");
    }
    AddTextBaustein(neubaustein);
    m_ui.m_TextBauList.SortTitel();
    m_textbau_changed = true;
  }

  private boolean IsZugriffAufBaustein(MailTextBaustein baustein)
  {
    // System users may change every template, and other users only those whose owner equals their
    // own ID.
    return m_is_system_user || m_user.equals(baustein.getUser());
  }

  private void OnTextbauBearbeiten()
  {
    ListItem ausgewählt=m_ui.m_TextBauList.GetSelectedObject();
    if (ausgewählt == null) return;
    MailTextBaustein baustein=(MailTextBaustein)ausgewählt.GetFlagObject();
    
    if (IsZugriffAufBaustein(baustein) == false) 
    {
      FxMessageDialog.Do(me_no_systemuser());
      return;
    }
    
    try
    {
      TextbausteinDialog dialog=new TextbausteinDialog();
      // The dialog receives the same name and colour maps and user rights as this window.
      dialog.SetUserMaps(m_user_name_map,m_user_webfarbe_map);
      dialog.SetTextbausteinUser(m_user,m_is_system_user);
      dialog.SetTextbaustein(baustein);
      if (dialog.Exec(GetFXWindow()) == ReturnCode.ok)
      {
        // The dialog writes into the existing object. The item is removed and added again so its
        // title, description and avatar are rebuilt. The list is not re-sorted here.
        dialog.ReadTextbaustein(baustein);
        m_ui.m_TextBauList.RemoveObject(ausgewählt);
        AddTextBaustein(baustein);
      }
    }
    catch (Exception e)
    {
      FxMessageDialog.Error(e);
    }
    // Set even when the dialog is cancelled or fails, so an accept then sends the list.
    m_textbau_changed = true;
  }
  
  private void OnTextbauNeu()
  {
    try
    {
      TextbausteinDialog dialog=new TextbausteinDialog();
      dialog.SetUserMaps(m_user_name_map,m_user_webfarbe_map);
      dialog.SetTextbausteinUser(m_user,m_is_system_user);
      if (dialog.Exec(GetFXWindow()) == ReturnCode.ok)
      {
        // The new template starts empty and is filled only from the dialog. The list is not
        // re-sorted here.
        MailTextBaustein baustein=new MailTextBaustein();
        dialog.ReadTextbaustein(baustein);
        AddTextBaustein(baustein);
      }
    }
    catch (Exception e)
    {
      FxMessageDialog.Error(e);
    }
    m_textbau_changed = true;
  }

  public void OnTextSelectionChanged()
  {
    ListItem selected=m_ui.m_TextBauList.GetSelectedObject();
    // Copy, edit and delete all act on the selection, so they are enabled only while an item is
    // selected.
    m_ui.m_TextBauCopy.SetEnabled(selected!=null);
    m_ui.m_TextbauBearbeiten.SetEnabled(selected!=null);
    m_ui.m_TextbauLoeschen.SetEnabled(selected!=null);
  }
  
  private void SaveStyle()
  {
    // The internal style is saved first, so m_config.intern already holds the edited values when
    // SaveStyleExtern calls SetExternWieIntern.
    SaveStyleIntern();
    SaveStyleExtern();
  }
  
  private void SaveSonst()
  {
    m_config.close_mail_after_send=m_ui.m_CloseSendCheck.IsChecked();
    m_config.render_lcds=m_ui.m_RenderLCDCheck.IsChecked();
    m_config.sign_wenn_möglich=m_ui.m_SignWennMoeglich.IsChecked();
    m_config.cryp_wenn_möglich=m_ui.m_CryptWennMoeglich.IsChecked();
    m_config.schnelleinfügen=m_ui.m_SchnellEinfuegenCheck.IsChecked();
  }
  
  private void SaveMailViewer()
  {
    // The flag is one of the two UseMailViewer IDs appended in InitStyle.
    int flag=(int) m_ui.m_MailViewerUseCombo.GetCurrentFlag();
    m_config.useMailViewer=UseMailViewer.FromID(flag);
  }
  
  private void SaveLinkList()
  {
    // The suggestions are rebuilt from the list, so removals and edits replace the stored list
    // entirely.
    m_config.link_vorschlag_list.clear();
    for (ListItem item : m_ui.m_LinkList.GetObjectList())
    {
      m_config.link_vorschlag_list.add(new Tuple<String, String>(item.GetTitel(), item.GetText()));
    }
  }

  private void SaveStyleExtern()
  {
    // Only the user-defined choice copies the field values. The presets are applied through
    // m_config, so the values displayed in the disabled fields are not used.
    if (m_ui.m_AusgangCombo.GetCurrentFlag() == STYLE_STANDARD)
    {
      m_config.SetDefaultExtern();
    }
    else if (m_ui.m_AusgangCombo.GetCurrentFlag() == STYLE_WIE_ZENLATRO)
    {
      m_config.SetExternWieIntern();
    }
    else
    {
      m_config.extern.SetFontSize(m_ui.m_AusgangSchriftGroesse.GetCurrentValue());
      m_config.extern.SetMarginTop(m_ui.m_AusgangVorAbsatz.GetCurrentValue());
      // The line height comes from a double control and is narrowed to float for the config.
      m_config.extern.SetLineHeight((float)m_ui.m_AusgangZeilenHohe.getCurrentValue());
      m_config.extern.SetFontName(m_ui.m_AusgangSchrift.GetCurrentItemText());
      m_config.extern.SetFontColor(m_ui.m_AusgangTextColor.GetColorString());
    }
  }

  private void SaveStyleIntern()
  {
    if (m_ui.m_InternCombo.GetCurrentFlag() == STYLE_STANDARD)
    {
      m_config.SetDefaultIntern();
    }
    else
    {
      m_config.intern.SetFontSize(m_ui.m_InternSchriftGroesse.GetCurrentValue());
      m_config.intern.SetMarginTop(m_ui.m_InternVorAbsatz.GetCurrentValue());
      m_config.intern.SetLineHeight((float)m_ui.m_InternZeilenHoehe.getCurrentValue());
      m_config.intern.SetFontName(m_ui.m_InternSchrift.GetCurrentItemText());
      m_config.intern.SetFontColor(m_ui.m_IntenTextColor.GetColorString());
    }
  }

  private void SetExternStyleEnabled(boolean enabled)
  {
    m_ui.m_AusgangSchrift.SetEnabled(enabled);
    m_ui.m_AusgangSchriftGroesse.SetEnabled(enabled);
    m_ui.m_AusgangVorAbsatz.SetEnabled(enabled);
    m_ui.m_AusgangZeilenHohe.setEnabled(enabled);
    m_ui.m_AusgangTextColor.setEnabled(enabled);
  }

  private void SetInternStyleEnabled(boolean enabled)
  {
    m_ui.m_InternSchrift.SetEnabled(enabled);
    m_ui.m_InternSchriftGroesse.SetEnabled(enabled);
    m_ui.m_InternVorAbsatz.SetEnabled(enabled);
    m_ui.m_InternZeilenHoehe.setEnabled(enabled);
    m_ui.m_IntenTextColor.setEnabled(enabled);
  }
  
  private void OnVorschau()
  {
    // Only the style is written into the global config. The flag makes OnReset restore the
    // original style if the dialog is closed without accepting.
    m_reset_wegen_vorschau=true;
    SaveStyle();
    MailViewerConfig.GetConfig().CopyFrom(m_config);
    MailViewerManager.GetManager().OnConfigChanged();
  }
  
  public void SaveAndClose()
  {
    // Clears the preview flag, so OnReset, if it runs when the window closes, keeps the accepted
    // settings.
    m_reset_wegen_vorschau=false;
    SaveStyle();
    SaveRechtschreibung();
    SaveSonst();
    SaveLinkList();
    SaveMailViewer();
    // Every section has been written into m_config above. The global config is updated in memory
    // before the file save, so a failed save still leaves the new settings active for this
    // session.
    MailViewerConfig.GetConfig().CopyFrom(m_config);
    try
    {
      if (m_textbau_changed)
      {
        // Templates are sent on a pool thread. This method does not wait for the send, and any
        // error from it appears in its own dialog.
        ZenlatroThreadPoolHelper.AddTask(()->SaveTextbausteine());
      }      
      
      MailViewerConfig.SaveConfig();
      MailViewerManager.GetManager().OnConfigChanged();
    }
    catch (IOException e)
    {
      FxMessageDialog.Error(e);
    }
    // Reached even after an IOException, so the dialog is accepted even when the file save fails.
    OnAccept();
  }
  
  private void SaveRechtschreibung()
  {
    m_config.SetDefaultSpellLang(SpellCheck.Lang.GetLangByIndex((int)m_ui.m_LangCombo.GetCurrentFlag()));
    String word_text=((TextArea)m_ui.m_MerkWordList.GetComponent()).getText();
    // Splits on LF or CRLF, trims each line and drops blank ones. For example, " foo \r\n\nbar"
    // becomes ["bar","foo"] after sorting. Sorting is case-sensitive, so upper-case words come
    // before lower-case ones.
    List<String> words=new LinkedList<>(Arrays.stream(word_text.split("\\r?\\n"))
        .map(String::trim)
        .filter(line -> !line.isEmpty())
        .toList());
    Collections.sort(words);
    SpellCheckHelper.UpdateRememberedWords(words);
    SpellCheckHelper.SaveRememberedWords();
  }
  
  public void OnReset(FXWindow window)
  {
    LogHelper.Log("OnReset");
    // The original config is restored only after a preview. Otherwise the global config is either
    // unchanged or was intentionally replaced by SaveAndClose.
    if (m_reset_wegen_vorschau)
    {
      MailViewerConfig.GetConfig().CopyFrom(m_original_config);
      MailViewerManager.GetManager().OnConfigChanged();
    }
    m_instance=null;
  }
}
