package de.zenlatro.fx.widget.base;

/**
 * What a window offers its callers: non-modal Show or modal Exec with the way it was closed.
 */
public interface IWindowInterface {

	/** ok: closed by OnAccept; cancel: closed otherwise. */
	enum ReturnCode {
		ok, cancel
	}

	void Show();

	ReturnCode Exec();

	ReturnCode Exec(FXWindow parent);
}
