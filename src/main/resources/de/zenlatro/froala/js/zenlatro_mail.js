/*
 * Zenlatro-Mailseite: das Skript der WebView-Frames, die FroalaMailHelper baut und FroalaWebHelper steuert.
 * window.ZM_CONFIG = {mode: "edit" | "readonly" | "read", quickInsert: bool, links: [{href, text}]}.
 * "edit" und "readonly" starten Froala auf #zm-content (readonly ohne Bearbeiten), "read" zeigt den reinen Inhalt.
 * Java setzt window.speller (FroalaWebHelper.JavaBridge) und window.KEIN_SATZENDE erst nach erfolgreichem Laden,
 * daher ist jede frühere Verwendung abgesichert (Javas eigene Aufrufe wie onSpellcheckResult kommen später).
 */
(function () {
	'use strict';
	var cfg = window.ZM_CONFIG || {mode: 'read', links: []};
	var editable = cfg.mode === 'edit';
	var MARKS = ['spell-error', 'caps-error', 'plenk-error'];
	var MARK_SELECTOR = 'span.spell-error, span.caps-error, span.plenk-error';
	var BLOCK = /^(P|DIV|LI|UL|OL|TD|TH|TR|TABLE|TBODY|BLOCKQUOTE|PRE|H[1-6]|HR|DL|DT|DD|SECTION|ARTICLE|HEADER|FOOTER)$/;
	var WORD = /[\p{L}\p{M}\p{N}]+(?:['\u2019-][\p{L}\p{M}\p{N}]+)*/gu;
	var URLISH = /[\/@=&#_]|www\./i;

	var root = null;          // das Element mit dem Mailtext
	var loaded = false, ready = false;
	var spellVersion = 0, domVersion = 0, requestedText = null, timer = null;
	var target = null;        // die Markierung, auf die sich das nächste replaceSpellTarget bezieht
	var contextMark = null;   // die Markierung unter dem letzten Rechtsklick
	var savedRange = null;    // die Auswahl, als ein Toolbar-Button an Java übergab
	var bubble = null, bubbleTimer = null;

	function speller() {
		return window.speller || null;
	}

	// ---------------------------------------------------------------- Start

	document.addEventListener('DOMContentLoaded', function () {
		var el = document.getElementById('zm-content');
		if (cfg.mode === 'read') {
			root = el;
			Started();
			return;
		}
		DefineCommands();
		new FroalaEditor(el, EditorOptions(), function () {
			window.editor = this;
			root = this.el;
			if (!editable) {
				this.edit.off();
			}
			Started();
		});
	});

	window.addEventListener('load', function () {
		loaded = true;
		Announce();
	});

	function Started() {
		root.addEventListener('input', Changed);
		ready = true;
		Announce();
	}

	// advinit erst, wenn das Laden fertig ist und Java seine Bridge gesetzt hat (oder eine Weile vergangen ist)
	function Announce() {
		if (!loaded || !ready) {
			return;
		}
		var tries = 0;
		(function wait() {
			if (window.speller || ++tries > 100) {
				alert('advinit');
			} else {
				setTimeout(wait, 30);
			}
		})();
	}

	function EditorOptions() {
		return {
			charCounterCount: false,
			spellcheck: false,
			htmlUntouched: true,
			toolbarSticky: true,
			placeholderText: '',
			pluginsEnabled: ['align', 'colors', 'emoticons', 'entities', 'fontFamily', 'fontSize', 'image', 'lineHeight',
				'link', 'lists', 'paragraphFormat', 'quickInsert', 'quote', 'table', 'url'],
			toolbarButtons: editable ? ['bold', 'italic', 'underline', 'strikeThrough', '|', 'fontFamily', 'fontSize',
				'textColor', 'backgroundColor', '|', 'alignLeft', 'alignCenter', 'alignRight', 'formatUL', 'formatOL',
				'outdent', 'indent', 'quote', '|', 'insertLink', 'zmInsertImg', 'zmTextBau', 'insertTable', 'emoticons',
				'|', 'clearFormatting', 'undo', 'redo'] : [],
			quickInsertEnabled: editable && cfg.quickInsert === true,
			quickInsertButtons: ['table', 'ul', 'ol', 'hr'],
			imageUpload: false,
			imagePaste: false,
			imageEditButtons: ['imageAlign', 'imageSize', 'imageRemove'],
			linkList: cfg.links || [],
			linkAlwaysBlank: true,
			linkEditButtons: ['zmLinkOpen', 'zmLinkCheck', 'zmLinkInfo', 'linkEdit', 'linkRemove'],
			linkInsertButtons: ['linkBack', '|', 'linkList']
		};
	}

	function DefineCommands() {
		FroalaEditor.DefineIcon('zmInsertImg', {NAME: 'image', SVG_KEY: 'insertImage'});
		FroalaEditor.RegisterCommand('zmInsertImg', {
			title: 'Bild einfügen', focus: true, undo: false, refreshAfterCallback: false,
			callback: function () {
				SaveRange();
				alert('insertImg');
			}
		});
		FroalaEditor.DefineIcon('zmTextBau', {NAME: 'textbau', SVG_KEY: 'insertMore'});
		FroalaEditor.RegisterCommand('zmTextBau', {
			title: 'Textbaustein einfügen', focus: true, undo: false, refreshAfterCallback: false,
			callback: function () {
				alert('insertTextBau');
			}
		});
		LinkCommand('zmLinkOpen', 'openLink', 'Link öffnen', 'advlink:');
		LinkCommand('zmLinkCheck', 'search', 'Link prüfen', 'linkcheck:');
		LinkCommand('zmLinkInfo', 'help', 'Link-Info', 'linkinfo:');
	}

	function LinkCommand(name, svg, title, prefix) {
		FroalaEditor.DefineIcon(name, {NAME: name, SVG_KEY: svg});
		FroalaEditor.RegisterCommand(name, {
			title: title, undo: false, focus: false, refreshAfterCallback: false,
			callback: function () {
				var a = this.link.get();
				if (a) {
					alert(prefix + a.getAttribute('href'));
				}
			}
		});
	}

	// ---------------------------------------------------------------- Inhalt und Auswahl

	function MailStyle() {
		return document.getElementById('zm-mail').getAttribute('style') || '';
	}

	// Java verwirft die Zeilenumbrüche des HTML; als Leerzeichen trennen sie die Wörter umbrochener Quellzeilen
	function Blanks(html) {
		return html.replace(/\r\n|\r|\n/g, ' ');
	}

	// der Inhalt im äußeren <div style>, das Java wieder entfernt (RemoveOuterDivStyleTag)
	window.getEditorContent = function () {
		var html = window.editor && window.editor.html ? window.editor.html.get() : (root ? root.innerHTML : '');
		return '<div style="' + MailStyle() + '">' + Blanks(html) + '</div>';
	};

	// die Auswahl, auf den Mailtext beschnitten; null, wenn keine
	function SelectedRange() {
		var sel = window.getSelection();
		if (!root || !sel || sel.rangeCount === 0 || sel.isCollapsed) {
			return null;
		}
		var r = sel.getRangeAt(0).cloneRange();
		if (!r.intersectsNode(root)) {
			return null;
		}
		var all = document.createRange();
		all.selectNodeContents(root);
		if (r.compareBoundaryPoints(Range.START_TO_START, all) < 0) {
			r.setStart(all.startContainer, all.startOffset);
		}
		if (r.compareBoundaryPoints(Range.END_TO_END, all) > 0) {
			r.setEnd(all.endContainer, all.endOffset);
		}
		return r.collapsed ? null : r;
	}

	function RangeHtml(r) {
		var div = document.createElement('div');
		div.appendChild(r.cloneContents());
		return Blanks(div.innerHTML);
	}

	// entfernt die Auswahl (nur bearbeitbarer Frame), sobald ihr Inhalt gelesen wurde
	function Cut(selected) {
		if (selected !== '' && editable) {
			editor.undo.saveStep();
			editor.selection.remove();
			editor.undo.saveStep();
			Changed();
		}
		return selected;
	}

	window.getSelectedHtml = function () {
		var r = SelectedRange();
		return r ? RangeHtml(r) : '';
	};

	window.cutSelectedHtml = function () {
		return Cut(window.getSelectedHtml());
	};

	window.getSelectedText = function () {
		var r = SelectedRange();
		return r ? r.toString() : '';
	};

	window.cutSelectedText = function () {
		return Cut(window.getSelectedText());
	};

	window.isTextSelected = function () {
		var r = SelectedRange();
		return r !== null && (r.toString() !== '' || r.cloneContents().querySelector('img') !== null);
	};

	// true, solange ein Froala-Popup oder -Dropdown offen ist (Java fragt nur bearbeitbare Frames)
	Object.defineProperty(window, 'dialogOpen', {
		get: function () {
			return document.querySelector('.fr-popup.fr-active, .fr-dropdown.fr-active') !== null;
		}
	});

	window.insertLinkDialog = function () {
		if (editable) {
			editor.events.focus();
			editor.link.showInsertPopup();
		}
	};

	function SaveRange() {
		var sel = window.getSelection();
		savedRange = sel && sel.rangeCount > 0 && root.contains(sel.getRangeAt(0).startContainer)
			? sel.getRangeAt(0).cloneRange() : null;
	}

	window.insertEditorContent = function (html) {
		if (!window.editor || !window.editor.html) {
			return;
		}
		if (savedRange !== null && root.contains(savedRange.startContainer)) {
			root.focus();
			var sel = window.getSelection();
			sel.removeAllRanges();
			sel.addRange(savedRange);
		}
		savedRange = null;
		editor.html.insert(html);
		Changed();
	};

	// ---------------------------------------------------------------- Rechtschreibprüfung: Anfrage und Ergebnis

	function Changed() {
		domVersion++;
		if (!editable) {
			return;
		}
		clearTimeout(timer);
		timer = setTimeout(function () {
			if (root.textContent !== requestedText) {
				RequestCheck();
			}
		}, 800);
	}

	function RequestCheck() {
		var s = speller();
		if (!editable || s === null) {
			return;
		}
		clearTimeout(timer);
		spellVersion++;
		requestedText = root.textContent;
		s.checkSpelling(spellVersion, domVersion);
	}

	window.notifyExternalChange = function () {
		domVersion++;
		RequestCheck();
	};

	window.onSpellcheckResult = function (sv, dv, errorsJson, capsJson) {
		if (sv !== spellVersion || dv !== domVersion || !editable) {
			return;   // veraltet: der Text hat sich seitdem geändert, eine neuere Runde folgt
		}
		var errors = new Set(JSON.parse(errorsJson || '[]')), caps = new Set(JSON.parse(capsJson || '[]'));
		Remark(speller().isSpell() ? function () {
			return Find(errors, caps);
		} : null);
	};

	window.clearAllSpellMarks = function () {
		spellVersion++;
		Remark(null);
	};

	// die Textknoten in der Zählfolge von mark.js und ein Analysetext mit Zeilenumbruch überall, wo ein Block oder
	// <br> zwei davon trennt; carets sind die Analysepositionen von Froalas Auswahlmarkern
	function Scan() {
		var nodes = [], text = '', pos = 0, lastBlock = null, br = false, carets = [];
		var walker = document.createTreeWalker(root, NodeFilter.SHOW_ELEMENT | NodeFilter.SHOW_TEXT, null);
		var n;
		while ((n = walker.nextNode())) {
			if (n.nodeType === 1) {
				br = br || n.nodeName === 'BR' || n.nodeName === 'IMG';
				continue;
			}
			if (/^(SCRIPT|STYLE)$/.test(n.parentNode.nodeName)) {
				continue;
			}
			var block = n.parentNode;
			while (block !== root && !BLOCK.test(block.nodeName)) {
				block = block.parentNode;
			}
			if ((br || block !== lastBlock) && text !== '') {
				text += '\n';
			}
			br = false;
			lastBlock = block;
			var value = n.nodeValue;
			if (n.parentNode.classList.contains('fr-marker')) {
				carets.push(text.length);
				value = value.replace(/[^\n]/g, ' ');   // nicht Teil eines Worts
			} else if (n.parentNode.closest('a')) {
				value = value.replace(/\S/g, '_');   // Linktext wird nicht geprüft
			}
			nodes.push({node: n, at: text.length, mark: pos});
			text += value;
			pos += n.nodeValue.length;
		}
		return {nodes: nodes, text: text, carets: carets};
	}

	function NotSentenceEnd(word) {
		var set = window.KEIN_SATZENDE;
		return /^\p{N}+$/u.test(word) || (set instanceof Set && set.has(word));
	}

	// beginnt an Position i des Analysetexts (nach Leerraum) ein Satz?
	function SentenceStart(text, i) {
		var j = i - 1;
		while (j >= 0 && /\s/.test(text[j])) {
			j--;
		}
		if (j < 0) {
			return true;
		}
		if (j === i - 1 || '.!?'.indexOf(text[j]) < 0 || text[j - 1] === '.') {
			return false;
		}
		if (text[j] !== '.') {
			return true;
		}
		var k = j;
		while (k > 0 && /[\p{L}\p{N}]/u.test(text[k - 1])) {
			k--;
		}
		return !NotSentenceEnd(text.substring(k, j));
	}

	// der Block aus Nicht-Leerraum um Position i (um Web- und Mailadressen zu erkennen)
	function Chunk(text, i) {
		var a = i, b = i;
		while (a > 0 && !/\s/.test(text[a - 1])) {
			a--;
		}
		while (b < text.length && !/\s/.test(text[b])) {
			b++;
		}
		return text.substring(a, b);
	}

	// alle Markierungen als {start, end, cls} in Analysepositionen, ohne Überlappung und abseits des Cursors
	function Find(errors, caps) {
		var scan = Scan(), text = scan.text, found = [], m;
		function add(start, end, cls) {
			for (var i = 0; i < scan.carets.length; i++) {
				if (scan.carets[i] >= start && scan.carets[i] <= end) {
					return;
				}
			}
			for (var j = 0; j < found.length; j++) {
				if (start < found[j].end && found[j].start < end) {
					return;
				}
			}
			found.push({start: start, end: end, cls: cls});
		}
		var words = [];
		WORD.lastIndex = 0;
		while ((m = WORD.exec(text)) !== null) {
			words.push({start: m.index, end: m.index + m[0].length, word: m[0]});
		}
		words.forEach(function (w) {
			if (errors.has(w.word)) {
				add(w.start, w.end, 'spell-error');
			} else if (/['\u2019-]/.test(w.word)) {
				var re = /[^'\u2019-]+/g, p;
				while ((p = re.exec(w.word)) !== null) {
					if (errors.has(p[0])) {
						add(w.start + p.index, w.start + p.index + p[0].length, 'spell-error');
					}
				}
			}
		});
		words.forEach(function (w) {
			if (caps.has(w.word)) {
				add(w.start, w.end, 'caps-error');
			} else if (/^\p{Ll}[^\p{Lu}\p{N}]*$/u.test(w.word) && SentenceStart(text, w.start)
					&& !URLISH.test(Chunk(text, w.start)) && !/^[.:]\S/.test(text.substring(w.end, w.end + 2))) {
				add(w.start, w.end, 'caps-error');
			}
		});
		var plenks = [/[\p{L}\p{N}]+[ \t\u00a0]+[,;:!?.]+(?=[\s\p{L}]|$)[\p{L}\p{N}]*/gu,
			/\p{L}+[,;!?]+\p{L}+/gu, /\p{L}{2,}\.\p{Lu}\p{Ll}+/gu];
		plenks.forEach(function (re, index) {
			while ((m = re.exec(text)) !== null) {
				var chunk = Chunk(text, m.index + m[0].length - 1);
				if (index > 0 && URLISH.test(chunk)) {
					continue;
				}
				if (index === 2 && NotSentenceEnd(m[0].substring(0, m[0].indexOf('.')))) {
					continue;
				}
				add(m.index, m.index + m[0].length, 'plenk-error');
			}
		});
		// Analysepositionen -> mark.js-Positionen (ein Treffer überspannt nie einen eingefügten Zeilenumbruch)
		return found.map(function (f) {
			var n = scan.nodes[0];
			for (var i = 0; i < scan.nodes.length && scan.nodes[i].at <= f.start; i++) {
				n = scan.nodes[i];
			}
			return {start: n.mark + f.start - n.at, length: f.end - f.start, cls: f.cls};
		});
	}

	// entfernt alle Markierungen und setzt die, die find() liefert (null: keine); der Cursor bleibt, wo er ist, weil
	// Froalas Auswahlmarker die DOM-Änderungen überstehen (und find() sie als carets zählt)
	function Remark(find) {
		if (!root) {
			return;
		}
		var keep = editable && editor.selection.inEditor();
		if (keep) {
			editor.selection.save();
		}
		var marker = new Mark(root);
		marker.unmark({element: 'span'});
		var ranges = find !== null ? find() : [];
		MARKS.forEach(function (cls) {
			var list = ranges.filter(function (r) {
				return r.cls === cls;
			}).map(function (r) {
				return {start: r.start, length: r.length};
			});
			if (list.length > 0) {
				marker.markRanges(list, {element: 'span', className: cls});
			}
		});
		if (keep) {
			editor.selection.restore();
		}
	}

	// ---------------------------------------------------------------- Rechtschreib-Ziele

	// merkt sich die Markierung per Textposition als Ziel (eine neue Prüfrunde kann den span ersetzen oder entfernen);
	// liefert, was Java von checkErrorAtCursor erhält: Klasse und Text der Markierung
	function SetTarget(span) {
		var before = document.createRange();
		before.setStart(root, 0);
		before.setEndBefore(span);
		target = {start: before.toString().length, text: span.textContent};
		return {errorType: span.className, word: span.textContent.replace(/\u00a0/g, ' ')};
	}

	// der Bereich des Texts ab Position start (gezählt wie Range.toString über root)
	function TextRange(start, length) {
		var walker = document.createTreeWalker(root, NodeFilter.SHOW_TEXT, null), range = document.createRange();
		var n, pos = 0, begun = false;
		while ((n = walker.nextNode())) {
			var end = pos + n.nodeValue.length;
			if (!begun && start >= pos && start < end) {
				range.setStart(n, start - pos);
				begun = true;
			}
			if (begun && start + length <= end) {
				range.setEnd(n, start + length - pos);
				return range;
			}
			pos = end;
		}
		return null;
	}

	window.checkErrorAtCursor = function () {
		var span = null;
		if (contextMark !== null && root.contains(contextMark)) {
			span = contextMark;
		} else {
			var sel = window.getSelection();
			var node = sel && sel.rangeCount > 0 ? sel.getRangeAt(0).startContainer : null;
			var el = node && node.nodeType === 3 ? node.parentNode : node;
			span = el && el.closest ? el.closest(MARK_SELECTOR) : null;
		}
		contextMark = null;
		return span !== null && root.contains(span) ? SetTarget(span) : null;
	};

	window.replaceSpellTarget = function (word) {
		var t = target;
		target = null;
		var range = editable && t !== null ? TextRange(t.start, t.text.length) : null;
		if (range === null || range.toString() !== t.text) {
			return;
		}
		var node = range.startContainer.parentNode;
		var span = node.closest ? node.closest(MARK_SELECTOR) : null;
		if (span !== null && span.textContent === t.text) {
			range.selectNode(span);
		}
		editor.undo.saveStep();
		range.deleteContents();
		var text = document.createTextNode(word);
		range.insertNode(text);
		range.setStartAfter(text);
		range.collapse(true);
		var sel = window.getSelection();
		sel.removeAllRanges();
		sel.addRange(range);
		editor.undo.saveStep();
		Changed();
	};

	// ---------------------------------------------------------------- Maus, Tasten und Zwischenablage

	document.addEventListener('mousedown', function (e) {
		var span = e.target.closest ? e.target.closest(MARK_SELECTOR) : null;
		contextMark = e.button === 2 && span !== null ? span : null;
	}, true);

	document.addEventListener('click', function (e) {
		if (!root || !root.contains(e.target)) {
			return;
		}
		var span = e.target.closest(MARK_SELECTOR);
		var s = speller();
		if (editable && span !== null && s !== null && window.getSelection().isCollapsed) {
			var info = SetTarget(span);
			if (info.errorType === 'plenk-error') {
				s.showPlenkError(info.word);
			} else if (info.errorType === 'caps-error') {
				s.showCapsError(info.word);
			} else {
				s.showSpellError(info.word);
			}
			return;
		}
		if (editable) {
			return;   // Links und Bilder: Froalas Popups
		}
		var wolke = e.target.closest('[data-wolke]');
		var a = e.target.closest('a[href]');
		if (wolke !== null) {
			e.preventDefault();
			alert('wolke_click:' + wolke.getAttribute('data-wolke'));
		} else if (e.target.nodeName === 'IMG') {
			e.preventDefault();
			alert('image_click:' + e.target.outerHTML);
		} else if (a !== null) {
			e.preventDefault();
			alert('readonlylink:' + a.getAttribute('href'));
		}
	}, true);

	function Clipboard(name, call) {
		document.addEventListener(name, function (e) {
			var s = speller();
			if (s === null || (name !== 'copy' && !editable)) {
				return;
			}
			e.preventDefault();
			e.stopPropagation();
			s[call]();
		}, true);
	}

	Clipboard('copy', 'onCopy');
	Clipboard('cut', 'onCut');
	Clipboard('paste', 'onPaste');

	// Links nicht bearbeitbarer Frames: eine kleine Blase mit "Info" und "Prüfen"
	document.addEventListener('mouseover', function (e) {
		var a = e.target.closest ? e.target.closest('a[href]') : null;
		if (editable || !root || a === null || !root.contains(a)) {
			return;
		}
		if (bubble === null) {
			bubble = document.createElement('div');
			bubble.id = 'zm-linkbubble';
			bubble.innerHTML = '<span data-zm="linkinfo:">Info</span><span data-zm="linkcheck:">Prüfen</span>';
			bubble.addEventListener('click', function (ev) {
				var cmd = ev.target.getAttribute('data-zm');
				if (cmd) {
					bubble.style.display = 'none';
					alert(cmd + bubble.getAttribute('data-href'));
				}
			});
			bubble.addEventListener('mouseleave', HideBubble);
			bubble.addEventListener('mouseenter', function () {
				clearTimeout(bubbleTimer);
			});
			document.body.appendChild(bubble);
		}
		clearTimeout(bubbleTimer);
		var box = a.getBoundingClientRect();
		bubble.setAttribute('data-href', a.getAttribute('href'));
		bubble.style.left = (box.left + window.scrollX) + 'px';
		bubble.style.top = (box.bottom + window.scrollY) + 'px';
		bubble.style.display = 'block';
		a.addEventListener('mouseleave', HideBubble, {once: true});
	});

	function HideBubble() {
		clearTimeout(bubbleTimer);
		bubbleTimer = setTimeout(function () {
			bubble.style.display = 'none';
		}, 400);
	}
})();
