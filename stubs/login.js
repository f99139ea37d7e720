// Stand-in for the login service (a sign-in service, not rebuilt): answers POST /auth/login on
// localhost:8080 with a fresh {"token": ...}, and refuses a body with no username or password.
const http = require('http');
const crypto = require('crypto');

http.createServer((req, res) => {
	let body = '';
	req.on('data', (chunk) => body += chunk);
	req.on('end', () => {
		let creds = {};
		try { creds = JSON.parse(body); } catch (e) { }
		const ok = req.method === 'POST' && req.url === '/auth/login' && creds.username && creds.password;
		res.writeHead(ok ? 200 : 401, { 'Content-Type': 'application/json' });
		res.end(JSON.stringify(ok ? { token: crypto.randomUUID() } : { error: 'refused' }));
	});
}).listen(8080, '127.0.0.1');
