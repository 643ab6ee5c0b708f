/*
 * Provides a dialog for entering one mail recipient (address plus display name) and choosing To,
 * CC or BCC. Editing either text field clears the other field and submits a contact lookup to a
 * three-thread pool. A pool thread sends the query over a queue session and waits up to 15000 for
 * the answer, then posts the result to the FX thread, where SetQueryParam shows the hits, an empty
 * text or nothing new. A timer is started when the request goes out and stopped when the answer is
 * handled, so the progress pane only appears if the timer fires first. OnChange enables OK only
 * for a valid address, and GetKontaktParam prefers a matching list entry over a fresh parameter.
 */
package de.zenlatro.mailviewer;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroJmsServiceException;
import de.zenlatro.core.helper.KontaktHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.ObjectHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.control.TimerControl;
import de.zenlatro.fx.helper.ZenlatroFxRunnable;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.widget.base.WindowBase;
import de.zenlatro.jpa.jms.MessageParam;
import de.zenlatro.jpa.jms.XSessionHelper;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktQueryParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.jpa.jms.services.zenlatro.XMailSendenParam;

import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javafx.stage.Stage;

public class KontaktNeuDialog extends WindowBase
{
	/**
	 * Flag values stored in the recipient-type box; IsTo, IsCC and IsBCC compare the box's current
	 * flag against them.
	 */
	public static final int FLAG_TO   = 0;
	public static final int FLAG_CC   = 1;
	public static final int FLAG_BCC  = 2;

	 Ui_KontaktNeu m_ui = new Ui_KontaktNeu();

	private ThreadPoolExecutor executor;
	private TimerControl m_progress_timer;

	/**
	 * Future of the most recent lookup, kept so the next lookup can cancel it before submitting
	 * its own.
	 */
	Future<?> m_latest_query;

    public KontaktNeuDialog(int address_flag) throws Exception
	{
		InitWindow(m_ui);
		InitDialog(address_flag);

		// Create Thread Pool with just 3 threads using executor framework
		executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	}

    public KontaktNeuDialog(Stage stage) throws Exception
	{
		// Used when the dialog is the primary window of a given stage; it always starts with To
		// selected.
		InitPrimaryWindow(m_ui, stage);
		InitDialog(FLAG_TO);

		executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	}

	@Override
	public void FreeAll()
	{
		super.FreeAll();

		// shutdown stops the pool from accepting new lookups but does not interrupt one that is
		// already running.
		executor.shutdown();
	}

    private void InitDialog(int address_flag)
    {
        SetFrameTitel( "E-Mail-Adresse hinzufügen" );

        address_flag = (int)ObjectHelper.GetValidValue(address_flag, FLAG_TO, FLAG_CC, FLAG_BCC);

		m_ui.m_String_CCBox.AppendFlag(FLAG_TO, "To");
		m_ui.m_String_CCBox.AppendFlag(FLAG_CC, "CC");
		m_ui.m_String_CCBox.AppendFlag(FLAG_BCC, "BCC");
		m_ui.m_String_CCBox.SetCurrentFlag(address_flag);

        m_ui.m_OkButton.ConnectClicked(this, SlotOnAccept);
        m_ui.m_CancelButton.ConnectClicked(this, SlotOnReject);
		m_ui.m_String_CCBox.ConnectActivated(this, "OnToChanged()");

		m_ui.m_AddressEdit.ConnectTextEdited(this, "OnAddressChanged()").SetDelay(500, 300);
		m_ui.m_RealNameEdit.ConnectTextEdited(this, "OnRealNameChanged()").SetDelay(500, 300);

		m_ui.m_kontakt_list_control.SetItemHeight(55);
  		// Selecting a hit copies it into both fields, and a double-click accepts the dialog the
  		// same way OK does.
  		m_ui.m_kontakt_list_control.ConnectSelectionChanged(this, "OnKontaktSelection()");
  		m_ui.m_kontakt_list_control.ConnectDoubleClicked(this, SlotOnAccept );

		m_ui.m_ProgressPane.SetVisible(false);

		// The timer callback is wrapped in FxBasic.Run so ShowProgress touches the controls on the
		// FX thread; AddressQuery starts the timer and SetQueryParam stops it.
		m_progress_timer = new TimerControl(500).ConnectTimer(() -> FxBasic.Run(()->ShowProgress()));

        // Sets the OK button and hint for the initial field contents.
        OnChange();

        OnToChanged();

        m_ui.m_AddressEdit.SetFocus();
    }

    // --------------------------------------------------------------------------------------------

	public void OnToChanged()
	{
		String text = m_ui.m_String_CCBox.GetCurrentItemText();
        m_ui.m_AddressLabel.SetText( StringHelper.Format( "E-Mail: (%s)", text) );
	}

	// --------------------------------------------------------------------------------------------

	public void OnAddressChanged()
	{
		// Clearing happens only for non-empty input, so erasing the address keeps the name and the
		// lookup then runs on the name alone.
		if( !m_ui.m_AddressEdit.GetTrimText().isEmpty() )
			m_ui.m_RealNameEdit.SetText("");

		QueryForAddress();
		OnChange();
	}

	// --------------------------------------------------------------------------------------------

	public void OnKontaktSelection()
	{
		// Null when nothing is selected; the fields are then left as they are.
		XMailKontaktUebernehmenParam kontakt = m_ui.m_kontakt_list_control.GetSelectedObject();
		if( kontakt != null )
		{
			m_ui.m_AddressEdit.SetText(kontakt.m_address);
			m_ui.m_RealNameEdit.SetText(kontakt.m_display_name);
			OnChange();
		}
	}

	// --------------------------------------------------------------------------------------------

	private boolean IsAdressAndNameEmpty()
	{
		// Both values are trimmed, so whitespace-only input counts as empty.
		String address 		= m_ui.m_AddressEdit.GetTrimText();
		String real_name 	= m_ui.m_RealNameEdit.GetTrimText();
		return (address.isEmpty() && real_name.isEmpty());
	}

	// --------------------------------------------------------------------------------------------

	private void QueryForAddress()
	{
		String address 		= m_ui.m_AddressEdit.GetTrimText();
		String real_name 	= m_ui.m_RealNameEdit.GetTrimText();

		if( IsAdressAndNameEmpty() )
		{
			// With both fields empty, no lookup is sent and the hit list is emptied instead.
			m_ui.m_kontakt_list_control.ClearObjectSet();
		}
		else
		{
			QueryForAddress(address, real_name);
		}
	}

	// --------------------------------------------------------------------------------------------

	private class QueryRunnable extends ZenlatroFxRunnable<XMailSendenParam>
	{
		XMailKontaktQueryParam query_param;

		QueryRunnable(XMailKontaktQueryParam param)
		{
			query_param = param;
		}

		@Override
		public void run()
		{
			// Blocks this pool thread for up to 15000; the result is null after an interrupt, or
			// the unanswered query object after another failure.
			XMailKontaktQueryParam result = AddressQuery(query_param);
			FxBasic.Run(()->SetQueryParam(result));
		};
	}

	// --------------------------------------------------------------------------------------------

	private void QueryForAddress(String address, String real_name)
	{
		// nur bei länger als 2 Zeichen suchen
		if( StringHelper.GetLength(address)>2 || StringHelper.GetLength(real_name)>2 )
		{
			// Reached when either trimmed field has at least three characters: address "ab" with
			// an empty name sends nothing and leaves the list unchanged, while "abc" sends a query
			// carrying both values.
			final XMailKontaktQueryParam query_param = new XMailKontaktQueryParam(address, real_name);
			Runnable runnable = new QueryRunnable(query_param);

			// cancel(true) interrupts a running lookup, which then reaches SetQueryParam with
			// null; purge drops cancelled tasks still waiting in the queue.
			if( m_latest_query!=null )
				m_latest_query.cancel(true);

			executor.purge();

			m_latest_query = executor.submit(runnable);
		}
	}

	// --------------------------------------------------------------------------------------------

	private void SetQueryParam(XMailKontaktQueryParam result)
	{
		// The timer is stopped for every outcome, including null.
		m_progress_timer.Stop();

		if( result!=null )
		{
			List<XMailKontaktUebernehmenParam> result_list = result.GetResultList();
			List<XMailKontaktUebernehmenParam> old_list = m_ui.m_kontakt_list_control.GetObjectList();

			// Traced: old [A], new [B] shows B; old [], new [] shows the empty text; old [A], new
			// [A] calls ShowResult again, which hides a progress pane shown while waiting; old
			// [A], new [] shows an empty list rather than the empty text.
			if( !ListHelper.IsEqual(result_list, old_list) )
				ShowResult(result);

			// keine Ergebnisse bei aktuellem Listeninhalt ?
			else if( result_list.size()==0 )
				ShowLeerText();

			// gleiche Treffer: Liste wieder statt der Suchanzeige
			else
				ShowResult(result);
		}

		// Re-evaluates the OK button after the list may have changed.
		OnChange();
	}

	// --------------------------------------------------------------------------------------------

    private void ShowProgress()
    {
		m_ui.m_ProgressPane.SetVisible(true);
		m_ui.m_ProgressBar.SetIndeterminate(true);
		m_ui.m_kontakt_list_control.SetVisible(false);
		m_ui.m_ProgressBar.SetVisible(true);

		m_ui.m_LeerText.SetText("Suche wird ausgeführt...");
    }

    // --------------------------------------------------------------------------------------------

    private void ShowLeerText()
    {
		m_ui.m_ProgressPane.SetVisible(true);
		m_ui.m_kontakt_list_control.SetVisible(false);

		// Uses the field contents at the moment the answer arrives, not those the query was sent
		// with.
		if( IsAdressAndNameEmpty() )
			m_ui.m_LeerText.SetText("");
		else
			m_ui.m_LeerText.SetText("Keine Adressen gefunden.");

		m_ui.m_ProgressBar.SetVisible(false);
		m_ui.m_ProgressBar.SetIndeterminate(false);
    }

    // --------------------------------------------------------------------------------------------

    private void ShowResult(XMailKontaktQueryParam result)
    {
    	// GetKontaktParam later searches this list for a matching entry.
    	m_ui.m_kontakt_list_control.SetObjectList(result.GetResultList());

		m_ui.m_ProgressPane.SetVisible(false);
		m_ui.m_kontakt_list_control.SetVisible(true);
		m_ui.m_ProgressBar.SetIndeterminate(false);
    }

	// --------------------------------------------------------------------------------------------

	private XMailKontaktQueryParam AddressQuery( XMailKontaktQueryParam query_param )
	{
		// Opens a session with request and response queues; try-with-resources closes it after the
		// reply or failure.
		try(XSessionHelper session = XSessionHelper.GetQueueSession( 
			MessageParam.QueueZenlatroClient(), MessageParam.QueueZenlatroClientResponse() ))
		{
			// Started on the pool thread just before sending; every return path of this method
			// leads to SetQueryParam, which stops it.
			m_progress_timer.Start();
			return (XMailKontaktQueryParam)session.SendObjectAndWaitForReturn(query_param, 15000);
		}
		catch( Exception e)
		{
			if( e instanceof ZenlatroJmsServiceException jms_exception )
			{
				// An interrupt from cancel(true) returns null without logging, so SetQueryParam
				// only stops the timer and leaves the list as it is.
				if( jms_exception.getCause() instanceof java.lang.InterruptedException )
					return null;
			}

			// Other failures are logged and the list's empty text is set on the FX thread; the
			// query object itself is returned, so SetQueryParam still compares its result list
			// against the shown list.
			LogHelper.Error(e);
			FxBasic.Run(()-> m_ui.m_kontakt_list_control.SetLeerText("Keine E-Mail Addressen") );
			return query_param;
		}
	}
	
    // --------------------------------------------------------------------------------------------

	public void OnRealNameChanged()
	{
		if( !m_ui.m_RealNameEdit.GetTrimText().isEmpty() )
			m_ui.m_AddressEdit.SetText("");

		QueryForAddress();
		OnChange();
	}

	// --------------------------------------------------------------------------------------------
	
	private void QueryForRealName(String address)
	{
	}

	// --------------------------------------------------------------------------------------------

	public void OnChange()
	{
		// Only the untrimmed address text decides; the name may be empty.
		if( !KontaktHelper.IsValidMailAddress(m_ui.m_AddressEdit.GetText()) )
		{
			m_ui.m_OkButton.SetEnabled(false);
			m_ui.m_HinweisLabel.SetText("Bitte geben Sie eine gültige E-Mailadresse ein");
		}
		else
		{
			m_ui.m_OkButton.SetEnabled(true);
			m_ui.m_HinweisLabel.SetText("");
		}
	}

    // --------------------------------------------------------------------------------------------

	public XMailKontaktUebernehmenParam GetKontaktParam()
	{
		// A new parameter has a null ID and takes the untrimmed field texts.
		XMailKontaktUebernehmenParam param = new XMailKontaktUebernehmenParam( 
			ZenlatroUID.NullID(), m_ui.m_AddressEdit.GetText(), m_ui.m_RealNameEdit.GetText() );

		List<XMailKontaktUebernehmenParam> alle_result_list = m_ui.m_kontakt_list_control.GetObjectList();
		for( XMailKontaktUebernehmenParam result_param : alle_result_list )
		{
			// Compares address and display name case-insensitively, e.g. address "Ab" and name "x"
			// match an entry "ab"/"X"; the first match is returned so it keeps its own ID.
			if( param.GetAddress().equalsIgnoreCase(result_param.GetAddress()) &&
				param.GetDisplayName().equalsIgnoreCase(result_param.GetDisplayName()) )
			{
				return result_param;
			}
		}

		return param;
	}

	// --------------------------------------------------------------------------------------------

	public boolean IsBCC()
	{
		return m_ui.m_String_CCBox.GetCurrentFlag()==FLAG_BCC;
	}

	// --------------------------------------------------------------------------------------------

	public boolean IsCC()
	{
		return m_ui.m_String_CCBox.GetCurrentFlag()==FLAG_CC;
	}

	// --------------------------------------------------------------------------------------------

	public boolean IsTo()
	{
		return m_ui.m_String_CCBox.GetCurrentFlag()==FLAG_TO;
	}
}
